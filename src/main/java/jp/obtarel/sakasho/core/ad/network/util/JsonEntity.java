/*
 * Wraps a JSON string as a request entity with content type application/json, encoded as UTF-8.
 */
package jp.obtarel.sakasho.core.ad.network.util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * A JSON request body (application/json, UTF-8).
 */
public class JsonEntity extends StringEntity {
  public JsonEntity(String json) throws UnsupportedEncodingException {
    super(json, "application/json", "UTF-8");
  }
}
