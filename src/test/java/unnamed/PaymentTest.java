/*
 * Runs the payment and step-up lot jobs end to end against a local mock game server, checking both
 * the HTTP request each job sends and what the engine answers. One shared server records every
 * request in a growing list; the helpers take its size as a mark before a call and render only the
 * requests after it, with the _reqid parameter removed and transaction ids masked so expectations
 * stay fixed. Store purchases take a longer path: installStore registers a billing service with
 * the shadow package manager, the purchase job starts SakashoIabPurchasingActivity, and the test
 * builds that activity with Robolectric and feeds it an activity result. IabHelper.payNextPurchase
 * and the helper's purchaseListener let a test decide whether the next purchase is paid and wait
 * until the flow waits for its result, and TransactionStore must hold no records once a purchase
 * ends or recovery runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.GameServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * One server for the whole run; its requests list only grows, so list sizes serve as marks.
     */
    private final GameServer server = GameServer.get();
    private Activity activity;
    /**
     * Callback id raised before each job, so every call gets a new id and await(id, ...) reads the
     * latest job's answer.
     */
    private int id;

    /** What reached the server since the mark, one "METHOD path?query[ body]" a line; opened transaction ids read "tx". */
    private String sentSince(int mark) {
        StringBuilder text = new StringBuilder();
        // Locked on the list because server threads append to it while it is read; subList is a
        // view over the range since the mark.
        synchronized (server.requests) {
            for (RecordedRequest request : server.requests.subList(mark, server.requests.size())) {
                // When the override header is present its verb is shown instead of the wire
                // method, so a tunnelled request reads under the verb it stands for.
                String override = request.getHeader("X-HTTP-Method-Override");
                text.append(override != null ? override : request.getMethod()).append(' ')
                        .append(request.getPath().replaceFirst("[?&]_reqid=\\d+", ""));
                // Reads a clone of the buffer so the recorded body stays unread for later calls of
                // this helper.
                String body = request.getBody().clone().readUtf8();
                text.append(body.isEmpty() ? "" : " " + body).append('\n');
            }
        }
        // A transaction id of tx- plus 36 hex digits and hyphens is shown as tx, so tests can
        // match ids the client generates.
        return text.toString().replaceAll("tx-[0-9a-f-]{36}", "tx");
    }

    /** Calls the job and checks the one signed request it sent ("METHOD path?query body") and the server's echo the engine got. */
    private void check(String job, String json, String expected) throws Exception {
        int mark = server.requests.size();
        // Engine.ok only passes a successful answer; the server echoes the method, path and body
        // it received.
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, job, ++id, json));
        // Expected plus one newline must equal everything sent since the mark, so the job sent
        // exactly one request.
        assertEquals(job, expected + "\n", sentSince(mark));
        // The echoed method and path must start the expected line, tying the engine's answer to
        // that request.
        assertTrue(job, expected.startsWith(echo.getString("method") + " " + echo.getString("path")));
        // The request's signature header must be present.
        assertNotNull(server.requests.get(mark).getHeader("X-Sakasho-Request-Signature"));
    }

    /** Calls the job and checks the error code the engine got, with no request sent. */
    private void rejects(String job, String json, int code) throws Exception {
        int sent = server.requests.size();
        assertEquals(job + " " + json, code, Engine.error(Engine.callAndWait(activity, job, ++id, json)).getInt("code"));
        // The request count is unchanged, so the argument check answered before anything was sent.
        assertEquals(job + " " + json, sent, server.requests.size());
    }

    /** Registers the store's billing service, as an installed store app would. */
    private void installStore() {
        // Without this entry the billing bind intent resolves to no service and the purchase fails
        // with code 1040, as the test without a billing service shows.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
    }

    /** Buys product 12 with store billing (currency 2) and builds the purchasing activity it starts. */
    private ActivityController<SakashoIabPurchasingActivity> startPlayPurchase() throws Exception {
        // Currency 2 sends the purchase through the store flow, which starts the purchasing
        // activity; Engine.call returns without waiting for the job.
        Engine.call(activity, "sakashoPaymentPurchase", ++id, "{\"productId\":12,\"quantity\":1,\"currencyId\":2}");
        Intent started = null;
        // Polls in 10 ms steps for up to 10 seconds; if no activity started, started stays null
        // and the next line fails with a NullPointerException.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; ) {
            Engine.await(-1, 10);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SakashoIabPurchasingActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the activity built from the started intent through create, start and resume.
        return Robolectric.buildActivity(SakashoIabPurchasingActivity.class, started).setup();
    }

    /** Like startPlayPurchase, with the store installed and the purchase paid: returns once the store's flow waits for its result. */
    private ActivityController<SakashoIabPurchasingActivity> startPaidPlayPurchase() throws Exception {
        installStore();
        // Set before the purchase starts so the paid outcome applies to this flow.
        IabHelper.payNextPurchase();
        ActivityController<SakashoIabPurchasingActivity> purchasing = startPlayPurchase();
        // Waits until the helper's purchaseListener is set, the listener an activity result is
        // delivered to; the loop gives up after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; PaymentManager.getHelper().iabHelper.purchaseListener == null
                && System.currentTimeMillis() < end; ) {
            Engine.await(-1, 10);
        }
        return purchasing;
    }

    @Test
    public void eachJobReachesTheServerAndAnswersTheEngine() throws Exception {
        activity = Engine.initializeWithPlayer();
        check("sakashoPaymentGetLotBoxMaster", "{\"id\":7,\"round\":2}", "GET /v1/payment/lot_products/7/box_master?round=2");
        check("sakashoPaymentGetLotBoxForPlayer", "{\"id\":7}", "GET /v1/payment/lot_products/7/player_box");
        check("sakashoPaymentUpgradeLotBoxForPlayer", "{\"id\":7}", "PUT /v1/payment/lot_products/7/player_box/upgrade");
        // Query order is page, ipp, currency_id, then type; currency 100 is sent as it is.
        check("sakashoPaymentGetProducts", "{\"currencyId\":100,\"productType\":1,\"page\":2,\"ipp\":10}",
                "GET /v2/payment/products?page=2&ipp=10&currency_id=100&type=1");
        // Currency 2 is sent as currency_id=3, label and master_group_name are added, and the
        // space in gold pack becomes +.
        check("sakashoPaymentGetProducts", "{\"currencyId\":2,\"label\":4,\"productType\":3,\"masterGroupName\":\"gold pack\",\"page\":1,\"ipp\":5}",
                "GET /v2/payment/products?page=1&ipp=5&currency_id=3&label=4&type=3&master_group_name=gold+pack");
        // A purchase in currency 100 posts directly, with currencyId renamed
        // client_virtual_currency_id.
        check("sakashoPaymentPurchase", "{\"productId\":11,\"quantity\":2,\"currencyId\":100}",
                "POST /v2/virtual_currency {\"product_id\":11,\"quantity\":2,\"client_virtual_currency_id\":100}");
        // The currency ids are joined by commas into one path segment.
        check("sakashoPaymentGetRemainingForCurrencyIds", "{\"ids\":[100,101]}", "GET /v2/virtual_currency/balances/100,101");
        String save = "{\"productId\":11,\"quantity\":1,\"currencyId\":100,\"names\":[\"slot 1\",\"b\"],\"playerData\":\"{\\\"hp\\\":3}\",\"replace\":";
        String saved = "{\"product_id\":11,\"quantity\":1,\"client_virtual_currency_id\":100,\"player_saved_data\":{\"hp\":3}}";
        // playerData is sent parsed under player_saved_data, the names are joined by commas with
        // the space encoded as +, and replace true gives POST while false gives PATCH, both with
        // dont_delete=true.
        check("sakashoPaymentPurchaseAndSave", save + "true}", "POST /v2/virtual_currency/slot+1,b?dont_delete=true " + saved);
        check("sakashoPaymentPurchaseAndSave", save + "false}", "PATCH /v2/virtual_currency/slot+1,b?dont_delete=true " + saved);
        check("sakashoPaymentGetGroupedProductBoughtCount", "{\"groupKeys\":[1,5]}", "GET /v2/payment/products_bought_quantity_by_group/1,5");
        // The slash in the cursor is encoded as %2F; with no cursor there is no query.
        check("sakashoPaymentGetPayments", "{\"cursor\":\"p/2\"}", "GET /v2/payment?cursor=p%2F2");
        check("sakashoPaymentGetPayments", "{}", "GET /v2/payment");
        check("sakashoStepUpLotGetStepUpLotRecords", "{}", "GET /v1/step_up_lot");
        check("sakashoStepUpLotGetStepUpLotDetail", "{\"key\":\"k 1\",\"itemProbabilityDisplayDigit\":2,\"groupKeyProbabilityDisplayDigit\":8}",
                "GET /v3/step_up_lot/k+1/detail?item_probability_display_digit=2&group_key_probability_display_digit=8");
        // The hash becomes its own path segment, with its slash encoded as %2F.
        check("sakashoStepUpLotPurchase", "{\"key\":\"k\",\"hash\":\"h/1\"}", "PUT /v1/step_up_lot/k/h%2F1");
        check("sakashoMultiVcStepUpLotGetStepUpLotRecords", "{}", "GET /v1/multi_vc_step_up_lot");
        check("sakashoMultiVcStepUpLotGetStepUpLotDetail", "{\"key\":\"k\",\"itemProbabilityDisplayDigit\":1,\"groupKeyProbabilityDisplayDigit\":0}",
                "GET /v1/multi_vc_step_up_lot/k/detail?item_probability_display_digit=1&group_key_probability_display_digit=0");
        // virtual_currency_id is sent as the last path segment.
        check("sakashoMultiVcStepUpLotPurchase", "{\"key\":\"k\",\"hash\":\"h\",\"virtual_currency_id\":3}", "PUT /v1/multi_vc_step_up_lot/k/h/3");
    }

    @Test
    public void argumentRulesAnswerWithoutARequest() throws Exception {
        activity = Engine.initializeWithPlayer();
        String products = "\"page\":1,\"ipp\":5,";
        // Currency 0 is refused with 1001 and currency 3 with 1010.
        rejects("sakashoPaymentGetProducts", "{" + products + "\"currencyId\":0,\"productType\":1}", 1001);
        rejects("sakashoPaymentGetProducts", "{" + products + "\"currencyId\":3,\"productType\":1}", 1010);
        // masterGroupName with currency 100 is refused, though currency 2 accepts it above;
        // product types 3 and 4 are refused with currency 100, though type 3 passes with currency
        // 2.
        rejects("sakashoPaymentGetProducts", "{" + products + "\"currencyId\":100,\"productType\":1,\"masterGroupName\":\"g\"}", 1001);
        rejects("sakashoPaymentGetProducts", "{" + products + "\"currencyId\":100,\"productType\":3}", 1001);
        rejects("sakashoPaymentGetProducts", "{" + products + "\"currencyId\":100,\"productType\":4}", 1001);
        // Quantity 2 is refused for currency 2, though currency 100 accepts it above; currencies 3
        // and 99 get 1010 for a purchase.
        rejects("sakashoPaymentPurchase", "{\"productId\":1,\"quantity\":2,\"currencyId\":2}", 1001);
        rejects("sakashoPaymentPurchase", "{\"productId\":1,\"quantity\":1,\"currencyId\":3}", 1010);
        rejects("sakashoPaymentPurchase", "{\"productId\":1,\"quantity\":1,\"currencyId\":99}", 1010);
        String save = "{\"productId\":1,\"quantity\":1,\"replace\":true,";
        // For purchase and save, currency 99 gives 1001 rather than the 1010 seen for a plain
        // purchase, missing names give 1001, and a playerData array gives 1006.
        rejects("sakashoPaymentPurchaseAndSave", save + "\"currencyId\":99,\"names\":[\"a\"],\"playerData\":\"{}\"}", 1001);
        rejects("sakashoPaymentPurchaseAndSave", save + "\"currencyId\":100,\"playerData\":\"{}\"}", 1001);
        rejects("sakashoPaymentPurchaseAndSave", save + "\"currencyId\":100,\"names\":[\"a\"],\"playerData\":\"[1]\"}", 1006);
        rejects("sakashoPaymentGetRemainingForCurrencyIds", "{}", 1001);
        rejects("sakashoPaymentGetGroupedProductBoughtCount", "{\"groupKeys\":[]}", 1001);
        // A lot box master request without round is refused with 1000.
        rejects("sakashoPaymentGetLotBoxMaster", "{\"id\":7}", 1000);
        // A probability digit of 9 is refused, while 2 and 8 pass in the detail call above.
        rejects("sakashoStepUpLotGetStepUpLotDetail", "{\"key\":\"k\",\"itemProbabilityDisplayDigit\":9,\"groupKeyProbabilityDisplayDigit\":0}", 1001);
        rejects("sakashoStepUpLotPurchase", "{\"key\":\"k\"}", 1001);
        // Multi-currency calls missing key or hash answer 1002, while the plain step-up lot
        // purchase without hash answers 1001.
        rejects("sakashoMultiVcStepUpLotGetStepUpLotDetail", "{\"itemProbabilityDisplayDigit\":1,\"groupKeyProbabilityDisplayDigit\":1}", 1002);
        rejects("sakashoMultiVcStepUpLotPurchase", "{\"key\":\"k\",\"virtual_currency_id\":3}", 1002);
    }

    @Test
    public void anUnpaidPlayPurchaseCancelsItsTransactionAndAnswersAnError() throws Exception {
        activity = Engine.initializeWithPlayer();
        installStore();
        int mark = server.requests.size();
        ActivityController<SakashoIabPurchasingActivity> purchasing = startPlayPurchase();
        // With payNextPurchase not called, the store flow ends with response 1, reported as a
        // cancel.
        JSONObject error = Engine.error(Engine.await(id, 10000));
        assertEquals(1000, error.getInt("code"));
        assertEquals("Purchase failed: User canceled. (response: 1)", error.getString("message"));
        // A transaction is opened for product 12 and then updated with action 1; both requests
        // carry the masked id.
        assertEquals("POST /v2/payment/transaction {\"product_id\":12}\nPUT /v2/payment/transaction/tx {\"action\":1}\n", sentSince(mark));
        assertTrue(purchasing.get().isFinishing());
        assertTrue(TransactionStore.loadTransactions().isEmpty());
    }

    @Test
    public void aPaidPlayPurchaseIsReportedAndTheServersReplyAnswersTheEngine() throws Exception {
        activity = Engine.initializeWithPlayer();
        ActivityController<SakashoIabPurchasingActivity> purchasing = startPaidPlayPurchase();
        // Request code 10001 with RESULT_OK and no data intent; the paid outcome comes from
        // payNextPurchase.
        purchasing.get().onActivityResult(10001, Activity.RESULT_OK, null);
        JSONObject echo = Engine.ok(Engine.await(id, 10000));
        assertEquals("POST", echo.getString("method"));
        // The report is posted to /v2/payment/transaction/ plus the transaction id, and the
        // purchase data's developerPayload holds that same id, linking the store purchase to the
        // opened transaction.
        String transaction = echo.getString("path").substring("/v2/payment/transaction/".length());
        JSONObject purchase = new JSONObject(echo.getJSONObject("body").getString("purchase_data"));
        assertEquals(transaction, purchase.getString("developerPayload"));
        // The store product id sent in the purchase data is the one for product 12.
        assertEquals("jp.melritra.kendama.product12", purchase.getString("productId"));
        assertTrue(purchasing.get().isFinishing());
        assertTrue(TransactionStore.loadTransactions().isEmpty());
    }

    @Test
    public void thePurchasingActivityEndingWithoutAResultCancelsThePurchase() throws Exception {
        activity = Engine.initializeWithPlayer();
        ActivityController<SakashoIabPurchasingActivity> purchasing = startPaidPlayPurchase();
        int mark = server.requests.size();
        // Tearing the activity down without delivering a result cancels the purchase.
        purchasing.pause().stop().destroy();
        assertEquals("Purchase cancelled", Engine.error(Engine.await(id, 10000)).getString("message"));
        // The only request is the action 1 update on the open transaction.
        assertEquals("PUT /v2/payment/transaction/tx {\"action\":1}\n", sentSince(mark));
    }

    @Test
    public void withoutABillingServiceThePurchaseAnswersBillingSetupFailed() throws Exception {
        activity = Engine.initializeWithPlayer();
        int mark = server.requests.size();
        startPlayPurchase();
        // Without installStore no billing service is found: code 1040 and no request.
        assertEquals(1040, Engine.error(Engine.await(id, 10000)).getInt("code"));
        assertEquals("", sentSince(mark));
        SakashoSystem.shutdown();
        // After shutdown the shadow application records no unbound service connections.
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void aPlayPurchaseWhoseRecordCannotBeSavedOpensNoTransaction() throws Exception {
        // Started with Engine.initialize instead of initializeWithPlayer; the transaction record
        // for product 12 cannot be saved and no transaction is opened.
        activity = Engine.initialize();
        installStore();
        int mark = server.requests.size();
        startPlayPurchase();
        assertEquals("Can't save transaction of product 12", Engine.error(Engine.await(id, 10000)).getString("message"));
        assertEquals("", sentSince(mark));
    }

    @Test
    public void recoverySettlesTheLeftTransactionsByTheirRecoveryAction() throws Exception {
        activity = Engine.initializeWithPlayer();
        installStore();
        // Two records are left: product 5 with transaction id tx-left and recovery action 2, and
        // product 6 with no transaction id and recovery action 1.
        TransactionStore.saveTransaction(true, new TransactionStore.Transaction(5, "tx-left", "sku5", null, null, null, 2));
        TransactionStore.saveTransaction(true, new TransactionStore.Transaction(6, null, null, null, null, null, 1));
        int mark = server.requests.size();
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, "sakashoPaymentRunRecoveryProcess", ++id, "{}"));
        assertEquals("DELETE /v2/payment/product_transaction/6", echo.getString("method") + " " + echo.getString("path"));
        // Recovery first fetches products for currency 98, then updates tx-left with action 2,
        // then deletes the product 6 transaction; the engine's answer is the echo of that last
        // request.
        assertEquals("GET /v2/payment/products?page=1&ipp=0&currency_id=98&type=1\nPUT /v2/payment/transaction/tx-left {\"action\":2}\n"
                + "DELETE /v2/payment/product_transaction/6\n", sentSince(mark));
        assertTrue(TransactionStore.loadTransactions().isEmpty());
    }

    @Test
    public void recoveryReportsAPaidPurchaseWhoseReportFailed() throws Exception {
        activity = Engine.initializeWithPlayer();
        ActivityController<SakashoIabPurchasingActivity> purchasing = startPaidPlayPurchase();
        // The report fails: the device has lost its login.
        Engine.call(activity, "sakashoUserTokenClearDeviceLoginData", 0, "{}");
        // The device login is cleared and server sessions expire, so the purchase report fails and
        // its error is consumed on the next line.
        server.expireSessions();
        purchasing.get().onActivityResult(10001, Activity.RESULT_OK, null);
        Engine.error(Engine.await(id, 10000));
        // Creating a player again restores a login for the recovery run.
        Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenCreatePlayer", ++id, "{}"));

        // Recovery posts the saved purchase to its own transaction path, with the same
        // developerPayload link as a direct report.
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, "sakashoPaymentRunRecoveryProcess", ++id, "{}"));
        assertEquals("POST", echo.getString("method"));
        JSONObject purchase = new JSONObject(echo.getJSONObject("body").getString("purchase_data"));
        assertEquals(echo.getString("path"), "/v2/payment/transaction/" + purchase.getString("developerPayload"));
        assertTrue(TransactionStore.loadTransactions().isEmpty());
        // A second recovery finds no records and answers ok with an empty result.
        assertEquals("ok ", Engine.callAndWait(activity, "sakashoPaymentRunRecoveryProcess", ++id, "{}"));
    }

    @Test
    public void purchasingStatusAndRecoverFetchTheirProductsThenRestore() throws Exception {
        activity = Engine.initializeWithPlayer();
        installStore();
        int mark = server.requests.size();
        // Both jobs answer ok with an empty result; the status check fetches products for currency
        // 99, and recover fetches them for currency 98 with label=1, both with ipp=0.
        assertEquals("ok ", Engine.callAndWait(activity, "sakashoPaymentGetPurchasingStatus", ++id, "{}"));
        assertEquals("ok ", Engine.callAndWait(activity, "sakashoPaymentRecover", ++id, "{}"));
        assertEquals("GET /v2/payment/products?page=1&ipp=0&currency_id=99&type=1\n"
                + "GET /v2/payment/products?page=1&ipp=0&currency_id=98&label=1&type=1\n", sentSince(mark));
    }
}
