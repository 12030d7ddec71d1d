/*
 * Holds a serializable description of an HTTP request: method, path, ordered query parameters,
 * headers and an optional body entity. getUriRequest turns it into an Apache HttpUriRequest by
 * appending the path and encoded query string to a base URL, choosing the request class from the
 * method, and copying the headers. Headers live in a map, so each name has one value, while query
 * parameters keep order and duplicates. The body is not serialized by default; writeObject and
 * readObject store its bytes and content type so that it survives serialization, and both must
 * read and write in the same order.
 */
package jp.obtarel.sakasho.core.ad.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.obtarel.sakasho.core.ad.network.util.FormEntity;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;

import unnamed.KeyValuePair;

public class HttpRequest implements Serializable {
  public static final String DELETE = "DELETE";
  public static final String POST = "POST";
  public static final String PUT = "PUT";
  public static final String GET = "GET";
  private static final long serialVersionUID = 1L;
  /**
   * HttpEntity is not Serializable, so the body is written by hand in writeObject and rebuilt in
   * readObject.
   */
  private transient HttpEntity requestBody;
  /**
   * A list rather than a map keeps insertion order and repeated keys, e.g. adding id=1 and id=2
   * yields "id=1&id=2".
   */
  private ArrayList<KeyValuePair<String, String>> queryParams;
  private ConcurrentHashMap<String,  String> requestHeaders;
  private String requestPath;
  private String requestMethod;

  public HttpRequest() {
    queryParams = new ArrayList<KeyValuePair<String,String>>();
    requestHeaders = new ConcurrentHashMap<String, String>();
    // An empty default path means getUriRequest uses the base URL alone when no path is set.
    requestPath = "";
  }

  public void setBody(HttpEntity body) {
    requestBody = body;
  }

  public HttpEntity getBody() {
    return requestBody;
  }
  /**
   * Sets a request body from a FormEntity instance.
   * @param body A instance of FormEntity
   */
  public void setBody(FormEntity body) {
    try {
      // A failure to encode is rethrown unchecked, so callers do not need to declare
      // UnsupportedEncodingException.
      requestBody = body.toUrlEncodedFormEntity();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      throw new RuntimeException("Used an unsupported enconding type in FormEntity");
    }
  }


  public void setPath(String path) {
    requestPath = path;
  }

  public String getPath(){
    return requestPath;
  }

  public void addQueryParam(String key, String value) {
    queryParams.add(new KeyValuePair<String, String>(key, value));
  }

  /**
   * Returns the live list, so changes made through it alter this request.
   */
  public ArrayList<KeyValuePair<String, String>> getQueryParams(){
    return queryParams;
  }

  public void clearQueryParams(){
    queryParams.clear();
  }

  /**
   * Replaces any earlier value for the same name; ConcurrentHashMap throws NullPointerException
   * for a null name or value.
   */
  public void setHeader(String key, String value) {
    requestHeaders.put(key, value);
  }


  public ConcurrentHashMap<String, String> getHeaders(){
    return requestHeaders;
  }

  public void removeHeader(String key) {
    requestHeaders.remove(key);
  }

  public void clearHeaders() {
    requestHeaders.clear();
  }

  public void setMethod(String method) {
    this.requestMethod = method;
  }

  public String getMethod() {
    // An unset method reads as GET, which matches the fallback branch in getUriRequest.
    return requestMethod == null ? GET : requestMethod;
  }

  public HttpUriRequest getUriRequest(String baseURL) {
    // Base URL and path are joined verbatim with no separator added, e.g. base "api" plus path
    // "/items" gives "api/items".
    StringBuffer path = new StringBuffer(baseURL);
    path.append(requestPath);
    // The query string is appended only when there are parameters, which getHttpParams relies on.
    if (queryParams != null && queryParams.size() != 0) {
      path.append("?");
      try {
        path.append(getHttpParams());
      } catch (UnsupportedEncodingException e){
        throw new RuntimeException("Unsupported encoding used while encoding");
      }
    }

    HttpUriRequest uriRequest;
    // Comparison is case-sensitive, so null, "get" or any unknown value all produce a GET; a body
    // is attached only for POST and PUT.
    if (POST.equals(requestMethod)) {
      uriRequest = addEntityToRequestBase(new HttpPost(path.toString()), requestBody);
    } else if (PUT.equals(requestMethod)) {
      uriRequest = addEntityToRequestBase(new HttpPut(path.toString()), requestBody);
    } else if (DELETE.equals(requestMethod)) {
      uriRequest = new HttpDelete(path.toString());
    } else {
      uriRequest = new HttpGet(path.toString());
    }

    if (this.requestHeaders.size()>0) {
      for (ConcurrentHashMap.Entry header : requestHeaders.entrySet()) {
        uriRequest.setHeader((String) header.getKey(), (String) header.getValue());
      }
    }
    return uriRequest;
  }

  /**
   * Each key and value is UTF-8 URL-encoded and pairs are joined by "&", e.g. ("q","a
   * b"),("n","1") becomes "q=a+b&n=1"; the trailing "&" is then removed, which requires at least
   * one pair.
   */
  private String getHttpParams() throws UnsupportedEncodingException {
    StringBuilder httpParams = new StringBuilder();
    for (KeyValuePair<String, String> p : queryParams) {
      httpParams.append(URLEncoder.encode(p.key, "UTF-8"));
      httpParams.append("=");
      httpParams.append(URLEncoder.encode(p.value, "UTF-8"));
      httpParams.append("&");
    }
    httpParams.deleteCharAt(httpParams.length() - 1);
    return httpParams.toString();
  }

  private HttpEntityEnclosingRequestBase addEntityToRequestBase(HttpEntityEnclosingRequestBase requestBase, HttpEntity entity) {
    // With a null entity the POST or PUT is sent without a body.
    if (entity != null) {
      requestBase.setEntity(entity);
    }
    return  requestBase;
  }

  /**
   * After the default fields, writes the body bytes as a byte[] object followed by its content
   * type, or a null object when there is no body; this expects the body to carry a content type.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    if (requestBody != null) {
      ByteArrayOutputStream tmp = new ByteArrayOutputStream();
      requestBody.writeTo(tmp);
      out.writeObject(tmp.toByteArray());
      tmp.close();
      out.writeUTF(requestBody.getContentType().getValue());
    } else {
      out.writeObject(null);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // A null array is the no-body marker written by writeObject; otherwise the content type string
    // follows.
    byte[] content = (byte[]) in.readObject();
    if (content != null) {
      // The body comes back as a BasicHttpEntity over the saved bytes, with the stored content
      // type.
      requestBody = new BasicHttpEntity();
      ((BasicHttpEntity) requestBody).setContentType(in.readUTF());
      ByteArrayInputStream tmp = new ByteArrayInputStream(content);
      ((BasicHttpEntity) requestBody).setContent(tmp);
      // Closing a ByteArrayInputStream has no effect, so the entity's content can still be read.
      tmp.close();
    }
  }
}
