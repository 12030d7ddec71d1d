package jp.obtarel.sakasho.core.ad.network.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Form fields of a request body.
 */
public class FormEntity {
  private final List<NameValuePair> fields;

  public FormEntity(List<NameValuePair> fields) {
    this.fields = fields;
  }

  public UrlEncodedFormEntity toUrlEncodedFormEntity() throws UnsupportedEncodingException {
    return new UrlEncodedFormEntity(fields, "UTF-8");
  }
}
