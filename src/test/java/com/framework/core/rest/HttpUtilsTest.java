/*
 * Checks HttpUtils and the presenter pipeline against a local JDK HttpServer whose /rest handler
 * returns whatever body the test last set. ItemPresenter makes a Retrofit call, and its IObserver
 * writes either the decoded item or the RestError into the attached ItemView, which the tests then
 * read. The tests cover a success envelope, application and system error codes, a closed port, and
 * the HMAC-SHA256 signature that setSignParams adds to the query, recomputed here the way a server
 * would check it.
 */
package com.framework.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.framework.core.bean.RestError;
import com.framework.core.exception.NetworkErrorException;
import com.framework.core.mvp.BasePresenter;
import com.framework.core.mvp.BaseView;
import com.framework.core.mvp.IObserver;
import com.framework.core.utils.ExceptionUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

  interface ItemService {
    @GET("/rest")
    Observable<Item> getItem(@Query("action") String action);
  }

  /**
   * Filled from the envelope's data object; name is the only field read.
   */
  static class Item {
    String name;
  }

  static class ItemView implements BaseView {
    Item item;
    RestError error;

    @Override public void onShowLoadingDialog() {}
    @Override public void onDismissLoadingDialog() {}
    @Override public void onSetRefreshComplete() {}
  }

  static class ItemPresenter extends BasePresenter<ItemView> {
    /**
     * Built when the presenter is constructed, which is why load initialises HttpUtils with the
     * base URL before making the presenter.
     */
    ItemService mService = mRetrofit.create(ItemService.class);

    void load() {
      mService.getItem("getItem").subscribe(new IObserver<Item>(this) {
        @Override
        public boolean onFailed(RestError restError) {
          getMvpView().error = restError;
          return false;
        }

        @Override
        public void onNext(Item item) {
          getMvpView().item = item;
        }
      });
    }
  }

  private HttpServer mServer;
  /**
   * Read by the handler on every request, so serve can change the response without restarting the
   * server.
   */
  private String mBody;
  /**
   * Raw, still URL-encoded query of the latest request, written by the handler.
   */
  private String mQuery;

  private ItemView load(int port) {
    HttpUtils.getInstance().setBaseUrl("http://127.0.0.1:" + port + "/").init();
    ItemView view = new ItemView();
    ItemPresenter presenter = new ItemPresenter();
    presenter.attachView(view);
    presenter.load();
    return view;
  }

  private ItemView serve(String body) throws Exception {
    mBody = body;
    if (mServer == null) {
      // Port 0 lets the system choose a free port. The server is made once per test and reused by
      // later serve calls.
      mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      mServer.createContext("/rest", exchange -> {
        mQuery = exchange.getRequestURI().getRawQuery();
        byte[] bytes = mBody.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(bytes);
        }
      });
      mServer.start();
    }
    return load(mServer.getAddress().getPort());
  }

  @After
  public void tearDown() {
    if (mServer != null) {
      mServer.stop(0);
    }
  }

  @Test
  public void envelopeDataReachesPresenterAndErrorCodeBecomesRestError() throws Exception {
    // A code of "200" given as a string is success: data reaches onNext and no error is set. The
    // asserts run right after serve returns, so the test relies on the call finishing within load.
    ItemView view = serve("{\"code\":\"200\",\"message\":\"\",\"data\":{\"name\":\"频道一\"}}");
    assertEquals("频道一", view.item.name);
    assertNull(view.error);

    // Another string code becomes an application error that carries the server's message and code,
    // and no item.
    view = serve("{\"code\":\"1013\",\"message\":\"密码错误, 请重试\",\"data\":null}");
    assertNull(view.item);
    assertEquals("密码错误, 请重试", view.error.getMsg());
    assertEquals("1013", view.error.getErrCode());
    assertEquals(ExceptionUtil.EXCEPTION_APP, view.error.getErrorType());

    // With 999 given as a number and an empty message, the error is a system error with a fixed
    // message.
    view = serve("{\"code\":999,\"message\":\"\",\"data\":null}");
    assertEquals("系统异常", view.error.getMsg());
    assertEquals(ExceptionUtil.EXCEPTION_SYSTEM, view.error.getErrorType());
  }

  @Test
  public void unreachableServerReachesPresenterAsNetworkError() throws Exception {
    int port;
    // Binding port 0 and then closing the socket yields a port with nothing listening, so the
    // request fails to connect.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    ItemView view = load(port);
    assertEquals(NetworkErrorException.MSG_NETWORK_ERROR, view.error.getMsg());
    assertEquals(ExceptionUtil.EXCEPTION_NETWORK, view.error.getErrorType());
  }

  @Test
  public void signedRequestPassesServerCheckAndUnsignedLoginHasNoSignature() throws Exception {
    serve("{\"code\":\"200\",\"message\":\"\",\"data\":{}}");
    // The first request, made before setSignParams, carries no signature.
    assertFalse(mQuery.contains("signature="));

    // init runs again before the signing keys are set; the next request still reaches this test's
    // server, whose handler overwrites mQuery.
    HttpUtils.getInstance().init();
    HttpUtils.getInstance().setSignParams("key1", "secret1");
    ItemPresenter presenter = new ItemPresenter();
    presenter.attachView(new ItemView());
    presenter.load();

    // The server's check: secret + sorted key=value pairs without the signature, HMAC-SHA256, hex.
    Map<String, String> params = new TreeMap<>();
    for (String pair : mQuery.split("&")) {
      // Limit 2 keeps any '=' inside a value. Values are URL-decoded before signing, because the
      // signature covers the decoded text.
      String[] kv = pair.split("=", 2);
      params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
    }
    // The signature is taken out so that only the remaining pairs are signed, in TreeMap key
    // order; accessKey and version must be among them.
    String signature = params.remove("signature");
    assertEquals("key1", params.get("accessKey"));
    assertEquals("2.0", params.get("version"));
    StringBuilder text = new StringBuilder("secret1");
    for (Map.Entry<String, String> e : params.entrySet()) {
      text.append(e.getKey()).append('=').append(e.getValue());
    }
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec("secret1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    StringBuilder hex = new StringBuilder();
    for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
      // For a Byte argument, %02x prints the unsigned value, so -1 prints as ff without masking.
      hex.append(String.format("%02x", b));
    }
    assertEquals(hex.toString(), signature);
  }
}
