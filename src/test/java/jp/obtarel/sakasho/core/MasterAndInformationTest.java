/*
 * Tests the engine's jobs for masters, master groups, information, campaigns, templates,
 * inquiries, opinions, questionnaires, NG words and logs. Each job is called through
 * Engine.callAndWait with a JSON argument, and the result is compared with the last request that
 * GameServer recorded. The check helper asserts three things: the request line with _reqid
 * removed, the raw body, and that an answer echoing method and path agrees with that line. The
 * rejected helper compares the recorded-request count before and after a call, which proves that
 * an argument error is raised before anything is sent. Each test starts from the activity returned
 * by Engine.initializeWithPlayer.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.GameServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterAndInformationTest {
    /**
     * The instance comes from GameServer.get(), and its requests list keeps growing across calls,
     * so the helpers only read its last entry or compare sizes, never absolute counts.
     */
    private final GameServer server = GameServer.get();

    /**
     * Provides an existing empty directory that is passed as systemDicPath to the morph engine.
     * JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Calls the job and asserts the request line (without _reqid) and body that reached the server,
     * and that the engine got the server's answer to that request; returns that answer.
     */
    private JSONObject check(Activity activity, String job, String json, String requestLine, String body) throws Exception {
        // Every call made through these helpers uses id 1. Engine.ok yields the answer JSON and
        // fails the test if the job did not succeed.
        JSONObject answer = Engine.ok(Engine.callAndWait(activity, job, 1, json));
        // The newest recorded request is taken to be the one this job sent, so calls must complete
        // one after another.
        RecordedRequest request = server.requests.get(server.requests.size() - 1);
        // The regex drops the first _reqid parameter together with its leading ? or &. For
        // example, "GET /v1/master_groups?_reqid=5" becomes "GET /v1/master_groups", and
        // "...?label=2&_reqid=5" becomes "...?label=2".
        assertEquals(job, requestLine, request.getMethod() + " " + request.getPath().replaceFirst("[?&]_reqid=[^&]*", ""));
        // The body is read from a clone of the recorded buffer, so reading it here leaves the
        // original unconsumed. GET jobs are expected to send an empty body.
        assertEquals(job, body, request.getBody().clone().readUtf8());
        if (answer.has("path")) {
            // startsWith is used instead of equality so that an echoed path without its query
            // string still matches the full request line.
            assertTrue(job, requestLine.startsWith(answer.getString("method") + " " + answer.getString("path")));
        }
        return answer;
    }

    /** Calls the job and asserts the error code the engine got and that no request was sent. */
    private void rejected(Activity activity, String job, String json, int code) throws Exception {
        int sent = server.requests.size();
        // The expected code is read from the error object that Engine.error pulls out of the job's
        // result.
        assertEquals(job, code, Engine.error(Engine.callAndWait(activity, job, 1, json)).getInt("code"));
        // An unchanged count shows that the job failed locally and never reached the server.
        assertEquals(job, sent, server.requests.size());
    }

    @Test
    public void eachJobSendsItsRequestAndHandsBackTheAnswer() throws Exception {
        Activity a = Engine.initializeWithPlayer();
        // The expected paths show how list arguments are sent: ids are joined with commas, and
        // names are form-encoded, so "new year" becomes new+year and "a/b" becomes a%2Fb.
        check(a, "sakashoMasterGetMasterRecord", "{\"name\":\"items\",\"id\":7}", "GET /v4/master/items/single/7", "");
        check(a, "sakashoMasterGetMasterRecords", "{\"name\":\"items\",\"ids\":[3,7]}", "GET /v4/master/items/multiple/3,7", "");
        check(a, "sakashoMasterGetDistributionSchedulesInternal", "{\"label\":2}", "GET /v2/schedules?label=2", "");
        check(a, "sakashoMasterGroupGetMasterGroups", "{}", "GET /v1/master_groups", "");
        check(a, "sakashoMasterGroupGetMasterGroupRecords", "{\"masterGroupNames\":[\"spring\",\"new year\"]}",
                "GET /v1/master_groups/spring,new+year", "");
        check(a, "sakashoInformationGetInformation", "{\"page\":2,\"ipp\":20}", "GET /v2/information?page=2&ipp=20", "");
        check(a, "sakashoInformationGetInformationRecord", "{\"id\":7}", "GET /v2/information/7", "");
        check(a, "sakashoInformationGetInformationRecords", "{\"uniqueKeys\":[\"news\",\"a/b\"]}",
                "GET /v2/information/key/news,a%2Fb", "");
        check(a, "sakashoCampaignGetCampaigns", "{\"page\":1,\"ipp\":10}", "GET /v1/campaign?page=1&ipp=10", "");
        check(a, "sakashoCampaignGetCampaignRecord", "{\"id\":4}", "GET /v1/campaign/4", "");
        // Body keys are renamed from camelCase to snake_case, e.g. serialCodeGroupId becomes
        // serial_code_group_id, while the id moves into the path.
        check(a, "sakashoCampaignUseCampaignSerialCode", "{\"id\":4,\"serialCode\":\"ABC-123\",\"serialCodeGroupId\":9}",
                "PUT /v1/campaign/4", "{\"serial_code\":\"ABC-123\",\"serial_code_group_id\":9}");
        check(a, "sakashoCampaignGetCampaignRecordsFromNames", "{\"campaignNames\":[\"spring\",\"new year\"]}",
                "GET /v1/campaign/names/spring,new+year", "");
        check(a, "sakashoCommonTemplateGetCommonTemplate", "{\"name\":\"welcome\"}", "GET /v1/template/welcome/rendered", "");
        check(a, "sakashoInquiryGetInquiryResponses", "{\"page\":1,\"ipp\":5}", "GET /v1/inquiry?page=1&ipp=5", "");
        check(a, "sakashoInquiryGetInquiryResponse", "{\"uid\":12}", "GET /v1/inquiry/12", "");
        // The state argument is sent as flag. Deleting uses the same PUT path with flag 2, and
        // passing state 2 here is refused in the rejection test.
        check(a, "sakashoInquirySetInquiryResponseStatus", "{\"uid\":12,\"state\":1}", "PUT /v1/inquiry/12", "{\"flag\":1}");
        check(a, "sakashoInquiryDeleteInquiryResponse", "{\"uid\":12}", "PUT /v1/inquiry/12", "{\"flag\":2}");
        // inReplyToUid is renamed to uid and appears first in the body.
        check(a, "sakashoInquirySendInquiry", "{\"subject\":\"Lost\",\"body\":\"My sword\",\"inReplyToUid\":12}",
                "POST /v1/inquiry", "{\"uid\":12,\"subject\":\"Lost\",\"body\":\"My sword\"}");
        check(a, "sakashoInquiryGetInquiryResponsesNumber", "{\"searchQuery\":\"old sword\"}",
                "GET /v1/inquiry/num_replies?search_query=old+sword", "");
        check(a, "sakashoOpinionGetOpinionCategories", "{}", "GET /v1/opinion/categories", "");
        check(a, "sakashoOpinionPostOpinion", "{\"categoryId\":3,\"message\":\"More stages\"}",
                "POST /v1/opinion/messages", "{\"message\":\"More stages\",\"category_id\":3}");
        check(a, "sakashoQuestionnaireGetQuestionnaireList", "{}", "GET /v1/questionnaire", "");
        check(a, "sakashoNgWordsValidate", "{\"targets\":{\"nickname\":\"kenta\"}}",
                "POST /v1/ng_word_validation", "{\"targets\":{\"nickname\":\"kenta\"}}");
        // useNewEndpoint chooses between /v2/access_logs and /v1/access_logs, and jsonData is
        // renamed to json_data. The hadoop job below passes eventId and jsonData through
        // unrenamed.
        check(a, "sakashoLogSendLogInternal", "{\"logData\":[{\"label\":\"start\",\"jsonData\":\"{}\"}],\"useNewEndpoint\":true}",
                "POST /v2/access_logs", "{\"logs\":[{\"label\":\"start\",\"json_data\":\"{}\"}]}");
        check(a, "sakashoLogSendLogInternal", "{\"logData\":[{\"label\":\"start\"}],\"useNewEndpoint\":false}",
                "POST /v1/access_logs", "{\"logs\":[{\"label\":\"start\"}]}");
        check(a, "sakashoHadoopLogSendLogToHadoop", "{\"logData\":[{\"eventId\":\"clear\",\"jsonData\":\"{}\"}]}",
                "POST /v1/hadoop_logs", "{\"logs\":[{\"eventId\":\"clear\",\"jsonData\":\"{}\"}]}");
    }

    @Test
    public void compressedMastersReachTheEngineGunzipped() throws Exception {
        Activity a = Engine.initializeWithPlayer();
        // with_compression=true is appended to the request. The assertions then show that the
        // engine hands back decoded data, so the answer for stages no longer carries
        // base64_gzipped_data.
        JSONObject masters = check(a, "sakashoMasterGetMasters", "{\"names\":[\"items\",\"stages\"]}",
                "GET /v4/master/items,stages?with_compression=true", "").getJSONObject("masters");
        assertEquals("items-1", masters.getJSONObject("items").getJSONArray("data").getJSONObject(0).getString("name"));
        assertFalse(masters.getJSONObject("stages").has("base64_gzipped_data"));

        // onlyPermitted becomes only_permitted=true after q and with_compression.
        masters = check(a, "sakashoMasterGetMastersWithGlob", "{\"query\":\"st*\",\"onlyPermitted\":true}",
                "GET /v2/masters_with_glob?q=st*&with_compression=true&only_permitted=true", "").getJSONObject("masters");
        // The glob st* matched exactly stages and story, and both arrive decompressed.
        assertEquals("[\"stages\",\"story\"]", masters.names().toString());
        assertEquals("story-1", masters.getJSONObject("story").getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void theServersNgWordListDrivesTheClientSideValidator() throws Exception {
        Activity a = Engine.initializeWithPlayer();
        // Finishing the morph engine before it was ever initialized still answers "ok " with an
        // empty payload, whereas client-side validation at that point fails with 1013.
        assertEquals("ok ", Engine.callAndWait(a, "sakashoNgWordsFinishMorphEngine", 1, "{}"));
        assertEquals(1013, Engine.error(Engine.callAndWait(a, "sakashoNgWordsValidateAtClientSide", 2, "{\"text\":\"hi\"}")).getInt("code"));

        JSONObject list = check(a, "sakashoNgWordsGetNgWords", "{}", "GET /v1/ng_words", "");
        // The server's NG word answer is serialized back into a string for ngWords, and the
        // temporary folder serves as the dictionary path.
        String init = new JSONObject().put("systemDicPath", folder.getRoot().getPath()).put("ngWords", list.toString()).toString();
        assertEquals("ok ", Engine.callAndWait(a, "sakashoNgWordsInitializeMorphEngine", 4, init));
        assertEquals("ok {\"is_initialized\":true}", Engine.callAndWait(a, "sakashoNgWordsGetMorphEngineStatus", 5, "{}"));
        // Text containing a listed word is refused with 1012, while "kenta" on its own passes.
        assertEquals(1012, Engine.error(Engine.callAndWait(a, "sakashoNgWordsValidateAtClientSide", 6, "{\"text\":\"kenta no baka\"}")).getInt("code"));
        assertEquals("ok ", Engine.callAndWait(a, "sakashoNgWordsValidateAtClientSide", 7, "{\"text\":\"kenta\"}"));

        assertEquals("ok ", Engine.callAndWait(a, "sakashoNgWordsFinishMorphEngine", 8, "{}"));
        // After finishing, the status reports is_initialized false again.
        assertEquals("ok {\"is_initialized\":false}", Engine.callAndWait(a, "sakashoNgWordsGetMorphEngineStatus", 9, "{}"));
    }

    @Test
    public void badArgumentsAreAnsweredWithoutARequest() throws Exception {
        Activity a = Engine.initializeWithPlayer();
        // These cases cover empty lists, missing required fields, an empty key inside a list, and
        // an out-of-range inquiry state, and each one is answered with 1001.
        rejected(a, "sakashoMasterGetMasters", "{\"names\":[]}", 1001);
        rejected(a, "sakashoMasterGetMasterRecord", "{\"id\":7}", 1001);
        rejected(a, "sakashoMasterGetMasterRecords", "{\"name\":\"items\",\"ids\":[]}", 1001);
        rejected(a, "sakashoMasterGetMastersWithGlob", "{\"onlyPermitted\":true}", 1001);
        rejected(a, "sakashoMasterGroupGetMasterGroupRecords", "{}", 1001);
        rejected(a, "sakashoInformationGetInformationRecords", "{\"uniqueKeys\":[\"news\",\"\"]}", 1001);
        rejected(a, "sakashoCampaignGetCampaignRecordsFromNames", "{}", 1001);
        rejected(a, "sakashoCommonTemplateGetCommonTemplate", "{}", 1001);
        rejected(a, "sakashoInquirySetInquiryResponseStatus", "{\"uid\":12,\"state\":2}", 1001);
        rejected(a, "sakashoInquirySendInquiry", "{\"subject\":\"Lost\"}", 1001);
        rejected(a, "sakashoInquiryGetInquiryResponsesNumber", "{}", 1001);
        rejected(a, "sakashoNgWordsValidate", "{\"targets\":{}}", 1001);
        // A dictionary path that does not exist is refused.
        rejected(a, "sakashoNgWordsInitializeMorphEngine", "{\"systemDicPath\":\"/no/such/dir\",\"ngWords\":\"{}\"}", 1001);
        // An existing directory combined with an empty ng_words list is refused as well.
        rejected(a, "sakashoNgWordsInitializeMorphEngine",
                "{\"systemDicPath\":\"" + folder.getRoot().getPath() + "\",\"ngWords\":\"{\\\"ng_words\\\":[]}\"}", 1001);
    }
}
