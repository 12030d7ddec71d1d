package jp.obtarel.sakasho.core.ad.network.util;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Form fields of a request body.
 */
public interface FormEntity {
  /**
   * The checked exception comes from encoding the fields into the body.
   */
  UrlEncodedFormEntity toUrlEncodedFormEntity() throws UnsupportedEncodingException;
}
