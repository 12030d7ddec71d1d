/*
 * Robolectric tests run each social job through Engine with a player already created, then compare
 * the request GameServer recorded with an expected request line and body. The tests write JSON
 * with single quotes, which check and reject swap for double quotes before use. check follows the
 * path in the engine's echo to the recorded request, strips the _reqid parameter and compares
 * method, path, query and raw body text. reject asserts the error code and that the request count
 * did not change. Together they pin how camelCase arguments become snake_case keys, how values are
 * escaped and which inputs are refused locally.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.GameServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guilds, bulletin boards, shared resources, raid bosses, voting and lots, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeaturesTest {
    private final GameServer server = GameServer.get();
    private Activity activity;
    /**
     * Pre-incremented for each job, so every call in a test gets its own id, starting at 101.
     */
    private int callbackId = 100;

    @Before
    public void startWithPlayer() throws Exception {
        // Runs before every test, so each test starts from its own activity with a player created.
        activity = Engine.initializeWithPlayer();
    }

    /**
     * One job: the engine gets the server's echo, and the server got the request line (method, raw path
     * and query without _reqid) and the body. JSON is written with ' for ".
     */
    private void check(String job, String args, String request, String body) throws Exception {
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, job, ++callbackId, args.replace('\'', '"')));
        // The recorded request is looked up by the path the echo reports.
        RecordedRequest sent = server.last(echo.getString("path"));
        // The regex drops _reqid, with its ? or &, only when it is the last parameter:
        // /v1/guild/search?page=1&_reqid=x becomes /v1/guild/search?page=1, and
        // /v1/guild/42?_reqid=x becomes /v1/guild/42.
        assertEquals(job, request, echo.getString("method") + " " + sent.getPath().replaceFirst("[?&]_reqid=[^&]*$", ""));
        // The body is compared as raw text, so key order and spacing must match exactly; an empty
        // expected string means the request carried no body.
        assertEquals(job, body.replace('\'', '"'), sent.getBody().clone().readUtf8());
    }

    /** The job answers the error code and sends nothing. */
    private void reject(String job, String args, int code) throws Exception {
        // Counting before the call lets the last assertion show the job was refused without
        // contacting the server; the args are added to the messages so a failing line can be
        // identified.
        int sent = server.requests.size();
        JSONObject error = Engine.error(Engine.callAndWait(activity, job, ++callbackId, args.replace('\'', '"')));
        assertEquals(job + " " + args, code, error.getInt("code"));
        assertEquals(job + " " + args, sent, server.requests.size());
    }

    @Test
    public void guildJobs() throws Exception {
        // camelCase argument keys become snake_case body keys: policyId turns into policy_id and
        // autoAccept into auto_accept.
        check("sakashoGuildCreateGuild", "{'name':'Kaze','description':'wind','policyId':1,'autoAccept':true}", "POST /v1/guild",
                "{'name':'Kaze','description':'wind','policy_id':1,'auto_accept':true}");
        // Query values are form-encoded, so the space in 'Ka ze' becomes +.
        check("sakashoGuildSearchGuilds", "{'page':1,'ipp':10,'name':'Ka ze','pointFrom':0,'pointTo':9,'guildPolicyId':2,"
                + "'masterPlayerId':7,'autoAccept':1,'sortKey':3,'sortOrder':1}", "GET /v1/guild/search?page=1&ipp=10&name=Ka+ze"
                + "&point_from=0&point_to=9&guild_policy_id=2&master_player_id=7&auto_accept=1&sort_key=3&sort_order=1", "");
        check("sakashoGuildGetGuildRecord", "{'guildId':42}", "GET /v1/guild/42", "");
        // Id lists go into the path joined with commas: [3,5] gives multiple/3,5.
        check("sakashoGuildGetGuildRecords", "{'guildIds':[3,5]}", "GET /v1/guild/multiple/3,5", "");
        check("sakashoGuildGetGuildMembers", "{'guildId':42}", "GET /v1/guild/42/members", "");
        check("sakashoGuildGetMyGuildMembers", "{}", "GET /v1/guild/me/members", "");
        check("sakashoGuildGetMyGuildRecord", "{}", "GET /v1/guild/me", "");
        check("sakashoGuildGetMyGuildStatus", "{}", "GET /v1/guild/me/status", "");
        check("sakashoGuildGetGuildPolicyRecords", "{}", "GET /v1/guild/policies", "");
        check("sakashoGuildGetPlayerGuildRecords", "{'playerIds':[3,7]}", "GET /v1/guild/players/3,7", "");
        check("sakashoGuildGetGuildRequests", "{'page':2,'ipp':5,'sortOrder':1}", "GET /v1/guild/requests?page=2&ipp=5&sort_order=1", "");
        // These request, join, accept and reject jobs take snake_case argument keys (guild_id,
        // player_id) and put the id in the path with no body; JoinGuild given camelCase guildId is
        // refused with 1000 further down.
        check("sakashoGuildSendGuildRequest", "{'guild_id':42}", "POST /v1/guild/request/42", "");
        check("sakashoGuildDeleteGuildRequest", "{}", "DELETE /v1/guild/request", "");
        check("sakashoGuildJoinGuild", "{'guild_id':42}", "POST /v1/guild/join/42", "");
        check("sakashoGuildAcceptGuildRequest", "{'player_id':7}", "POST /v1/guild/request/7/acceptance", "");
        check("sakashoGuildRejectGuildRequest", "{'player_id':7}", "POST /v1/guild/request/7/rejection", "");
        check("sakashoGuildRejectGuildRequests", "{'playerIds':[4,7]}", "POST /v1/guild/request/multiple/4,7/rejection", "");
        check("sakashoGuildLeaveGuild", "{}", "POST /v1/guild/leave", "");
        check("sakashoGuildResignGuildMaster", "{}", "POST /v1/guild/resign/master", "");
        check("sakashoGuildSetDenyGuildMasterFlag", "{'denyFlag':true}", "POST /v1/guild/deny_guild_master_flag", "{'deny_flag':true}");
        check("sakashoGuildDeleteGuildMember", "{'playerId':7}", "DELETE /v1/guild/member/7", "");
        check("sakashoGuildDonateGuildPoint", "{'point':5}", "POST /v1/guild/donate_point", "{'point':5}");
        check("sakashoGuildClaimGuildPoint", "{}", "POST /v1/guild/claim_point", "");
        check("sakashoGuildArrangeGuildMemberOrder", "{'memberPlayerIds':[7,3],'index':1}", "PUT /v1/guild/member/order",
                "{'member_player_ids':[7,3],'index':1}");
        check("sakashoGuildUpdateGuild", "{'name':'Kaze','description':'storm','policyId':2,'autoAccept':false,'isRecruiting':true}",
                "PUT /v1/guild", "{'name':'Kaze','description':'storm','policy_id':2,'auto_accept':false,'is_recruiting':true}");
        check("sakashoGuildDeleteGuild", "{}", "POST /v1/guild/delete", "");
        // A name is a single path segment, so its slash is escaped: board/1 becomes board%2F1.
        check("sakashoGuildSaveGuildData", "{'name':'board/1','guildData':'hello'}", "PUT /v1/guild/me/data/board%2F1", "{'guild_data':'hello'}");
        // Inside a name list, a comma that belongs to a name is escaped to %2C while the
        // separators stay literal: ['a,b','flag'] gives a%2Cb,flag.
        check("sakashoGuildGetGuildData", "{'guildId':42,'names':['a,b','flag']}", "GET /v1/guild/42/data/a%2Cb,flag", "");
        check("sakashoGuildSaveGuildMemberData", "{'name':'role','guildMemberData':'tank'}", "PUT /v1/guild/me/member_data/role",
                "{'guild_member_data':'tank'}");
        check("sakashoGuildGetGuildMemberData", "{'guildId':42,'name':'role'}", "GET /v1/guild/42/member_data/role", "");
    }

    @Test
    public void bulletinBoardJobs() throws Exception {
        // applyOwnerBlacklist 0 is sent as false, and the player id lists stay JSON arrays in the
        // body.
        check("sakashoBbsCreateThread", "{'title':'Raid','detail':'d','threadGroup':'g','extra':'x','minCommentBytes':1,"
                + "'maxCommentBytes':200,'maxComments':50,'expireDays':7,'threadScore':3,'readPlayerIds':[1],'writePlayerIds':[3,7],"
                + "'updatePlayerIds':[3],'applyOwnerBlacklist':0}", "POST /v1/bbs/threads", "{'title':'Raid','detail':'d',"
                + "'thread_group':'g','extra':'x','min_comment_bytes':1,'max_comment_bytes':200,'max_comments':50,'expire_days':7,"
                + "'thread_score':3,'read_player_ids':[1],'write_player_ids':[3,7],'update_player_ids':[3],'apply_owner_blacklist':false}");
        // Numeric choices become words: op 1 gives filter_op=or, sortKey 3 gives
        // sort_by=thread_score and sortOrder 0 gives desc; excludeBlockedThreads true is sent as
        // 1.
        check("sakashoBbsGetThreads", "{'op':1,'threadOwnerId':7,'threadGroup':'a b','excludeBlockedThreads':true,'sortKey':3,"
                + "'sortOrder':0,'page':1,'ipp':10}", "GET /v1/bbs/threads?page=1&ipp=10&filter_op=or&filter_by_thread_owner_id=7"
                + "&filter_by_thread_group=a+b&exclude_blocked_threads=1&sort_by=thread_score&sort_order=desc", "");
        // Fields set to -1, and readPlayerIds [-1], are left out, so only detail, max_comments and
        // thread_score go out.
        check("sakashoBbsUpdateThread", "{'threadId':5,'detail':'tonight','minCommentBytes':-1,'maxCommentBytes':-1,'maxComments':100,"
                + "'expireDays':-1,'threadScore':4,'readPlayerIds':[-1],'applyOwnerBlacklist':-1}", "PUT /v1/bbs/threads/5",
                "{'detail':'tonight','max_comments':100,'thread_score':4}");
        check("sakashoBbsDeleteThread", "{'threadId':5}", "DELETE /v1/bbs/threads/5", "");
        check("sakashoBbsCreateThreadComment", "{'threadId':5,'content':'me too','nickname':'kai','extra':'x','replyTo':1,'sage':false}",
                "POST /v1/bbs/threads/5", "{'content':'me too','nickname':'kai','extra':'x','reply_to':1,'sage':false}");
        // For comments, sortOrder 1 gives asc, and writer_id and exclude_deleted follow the sort
        // parameter.
        check("sakashoBbsGetThreadComments", "{'threadId':5,'writerId':7,'excludeDeleted':true,'sortOrder':1,'page':1,'ipp':20}",
                "GET /v1/bbs/threads/5?page=1&ipp=20&sort_order=asc&writer_id=7&exclude_deleted=1", "");
        check("sakashoBbsGetThreadCommentRecord", "{'threadId':5,'commentIndex':2}", "GET /v1/bbs/threads/5/comments/2", "");
        // replyTo 0 is left out of the update body, while sage is kept.
        check("sakashoBbsUpdateThreadComment", "{'threadId':5,'commentIndex':2,'content':'edited','replyTo':0,'sage':true}",
                "PUT /v1/bbs/threads/5/comments/2", "{'content':'edited','sage':true}");
        check("sakashoBbsDeleteThreadComment", "{'threadId':5,'commentIndex':2}", "DELETE /v1/bbs/threads/5/comments/2", "");
        // Mark and unmark use the same PUT path; only the body key, mark_type or unmark_type,
        // tells them apart.
        check("sakashoBbsMarkThreadComment", "{'threadId':5,'commentIndex':2,'markType':1}", "PUT /v1/bbs/threads/5/comments/2/marks",
                "{'mark_type':1}");
        check("sakashoBbsUnmarkThreadComment", "{'threadId':5,'commentIndex':2,'markType':1}", "PUT /v1/bbs/threads/5/comments/2/marks",
                "{'unmark_type':1}");
        check("sakashoBbsGetThreadCommentMarks", "{'threadId':5,'commentIndex':2,'markType':1,'page':1,'ipp':10}",
                "GET /v1/bbs/threads/5/comments/2/marks/1?page=1&ipp=10", "");
    }

    @Test
    public void sharedResourceJobs() throws Exception {
        check("sakashoSharedResourceCreateResource", "{'type':1,'resourceValue':'room-1','effectiveSeconds':600}", "POST /v1/shared_resources",
                "{'type':1,'resource_value':'room-1','effective_seconds':600}");
        check("sakashoSharedResourceCreateResourceWithUniqueKey", "{'type':1,'uniqueKey':'k1','resourceValue':'room-2','effectiveSeconds':600}",
                "POST /v1/shared_resources/with_unique_key", "{'type':1,'unique_key':'k1','resource_value':'room-2','effective_seconds':600}");
        check("sakashoSharedResourceSendMessage", "{'resourceId':9,'messageValue':'ready'}", "POST /v1/shared_resources/9/messages",
                "{'message_value':'ready'}");
        // playerData is a JSON string with escaped inner quotes; it is parsed and sent as the
        // player_saved_data object {'hp':3}, and replace false selects PATCH.
        check("sakashoSharedResourceSendMessageAndSave", "{'resourceId':9,'messageValue':'go','names':['deck'],"
                + "'playerData':'{\\'hp\\':3}','replace':false}", "PATCH /v1/shared_resources/9/messages",
                "{'message_value':'go','names':['deck'],'player_saved_data':{'hp':3}}");
        check("sakashoSharedResourceGetMessages", "{'resourceId':9,'searchOrder':1,'page':2,'ipp':20}",
                "GET /v1/shared_resources/9/messages?search_order=1&page=2&ipp=20", "");
        // Reserved characters in a query value are escaped, so 'room 1&a=b' becomes room+1%26a%3Db
        // and stays a single resource_value.
        check("sakashoSharedResourceSearchResources", "{'type':1,'resourceValue':'room 1&a=b','searchOp':0,'searchOrder':1,'page':1,'ipp':10}",
                "GET /v1/shared_resources/search?type=1&resource_value=room+1%26a%3Db&search_op=0&search_order=1&page=1&ipp=10", "");
        check("sakashoSharedResourceGetResourcesByIds", "{'resourceIds':[3,7,12]}", "GET /v1/shared_resources/3,7,12", "");
        check("sakashoSharedResourceGetResourcesByPlayerIds", "{'playerIds':[5,9]}", "GET /v1/shared_resources/player_ids/5,9", "");
        // The type goes in the path before the keys, and the comma inside 'a,b' is escaped as it
        // is in guild data names.
        check("sakashoSharedResourceGetResourcesByUniqueKeys", "{'type':2,'uniqueKeys':['a,b','c']}",
                "GET /v1/shared_resources/unique_keys/2/a%2Cb,c", "");
    }

    @Test
    public void raidbossJobs() throws Exception {
        check("sakashoRaidbossEncounterRaidboss", "{'uniqueKey':'dragon'}", "POST /v1/raidboss", "{'unique_key':'dragon'}");
        // Each namespace is form-encoded and the results are joined with literal commas: ['a
        // b','c'] gives namespaces=a+b,c.
        check("sakashoRaidbossGetRaidboss", "{'entityId':7,'playerCount':3,'namespaces':['a b','c']}",
                "GET /v1/raidboss/7?player_count=3&namespaces=a+b,c", "");
        check("sakashoRaidbossGetMyRaidbosses", "{}", "GET /v1/raidboss/me", "");
        check("sakashoRaidbossGetMyRaidbossCounts", "{}", "GET /v1/raidboss/me/counts", "");
        // replace true selects PUT here; with false the same job uses PATCH, as checked further
        // down.
        check("sakashoRaidbossAttackRaidbossAndSave", "{'entityId':7,'damage':120,'attackPlayerCount':2,'effectId':3,'numberOfTimes':1,"
                + "'durationSeconds':30,'namespacesForResponse':['hp'],'namespacesForSave':['deck'],'playerData':'{}','replace':true}",
                "PUT /v1/raidboss/entity", "{'entity_id':7,'damage':120,'attack_player_count':2,'effect_id':3,'number_of_times':1,"
                + "'duration_seconds':30,'namespaces_for_response':['hp'],'namespaces_for_save':['deck'],'player_saved_data':{}}");
        // Help is the only job in these tests posted under the /v2 prefix.
        check("sakashoRaidbossRequestRaidbossHelp", "{'entityId':7,'friendPlayerCount':2,'otherPlayerCount':4,'namespaces':['rank'],"
                + "'searchKey':'level','searchNumberFrom':10,'searchNumberTo':20}", "POST /v2/raidboss/entity/help",
                "{'entity_id':7,'friend_player_count':2,'other_player_count':4,'namespaces':['rank'],'search_key':'level',"
                + "'search_number_from':10,'search_number_to':20}");
        check("sakashoRaidbossSetRaidbossRewardsReceivedAndSave", "{'entityId':7,'names':['items'],'playerData':'{\\'n\\':[1]}',"
                + "'replace':false}", "PATCH /v1/raidboss/entity/received", "{'entity_id':7,'names':['items'],'player_saved_data':{'n':[1]}}");
    }

    @Test
    public void votingAndLotJobs() throws Exception {
        check("sakashoVotingGetActiveSchedules", "{}", "GET /v1/voting/schedules", "");
        // The keys go into one query value joined by commas, with the comma in 'a,b' escaped.
        check("sakashoVotingGetActiveSchedulesByKeys", "{'uniqueKeys':['summer','a,b']}", "GET /v1/voting/schedules?unique_keys=summer,a%2Cb", "");
        // The unix times pass through as plain numbers, and the space in the key becomes +.
        check("sakashoVotingGetVoteCounts", "{'uniqueKey':'a b','fromDatetimeUnixtime':1700000000,'toDatetimeUnixtime':1700086400}",
                "GET /v1/voting/counts?unique_key=a+b&from_datetime_unixtime=1700000000&to_datetime_unixtime=1700086400", "");
        check("sakashoVotingVote", "{'uniqueKey':'summer','boxKey':'blue','currencyId':2,'numOfVotes':3}", "POST /v1/voting/vote",
                "{'unique_key':'summer','box_key':'blue','currency_id':2,'num_of_votes':3}");
        // The & in the key is escaped to %26, so it stays inside unique_key.
        check("sakashoVotingGetMyVoteCounts", "{'uniqueKey':'a&b'}", "GET /v1/voting/me/counts?unique_key=a%26b", "");
        check("sakashoNormalLotProductGetNormalLotItems", "{'productId':12,'quantity':3}",
                "GET /v1/normal_lot_product/normal_lot_items/12?quantity=3", "");
    }

    @Test
    public void absentOrNegativeOptionsAreLeftOutAndReplaceSelectsPut() throws Exception {
        // With only page and ipp given, none of the optional search parameters appear.
        check("sakashoGuildSearchGuilds", "{'page':1,'ipp':10}", "GET /v1/guild/search?page=1&ipp=10", "");
        // playerCount -1 drops player_count, which leaves only namespaces.
        check("sakashoRaidbossGetRaidboss", "{'entityId':7,'playerCount':-1,'namespaces':['a']}", "GET /v1/raidboss/7?namespaces=a", "");
        check("sakashoRaidbossRequestRaidbossHelp", "{'entityId':7,'friendPlayerCount':-1,'otherPlayerCount':-1,'namespaces':['r'],"
                + "'searchKey':'k','searchNumberFrom':1,'searchNumberTo':2}", "POST /v2/raidboss/entity/help",
                "{'entity_id':7,'namespaces':['r'],'search_key':'k','search_number_from':1,'search_number_to':2}");
        // threadId 0 is still accepted in the path, while writerId 0 and excludeDeleted false add
        // nothing; sortOrder 0 gives desc.
        check("sakashoBbsGetThreadComments", "{'threadId':0,'writerId':0,'excludeDeleted':false,'sortOrder':0,'page':1,'ipp':20}",
                "GET /v1/bbs/threads/0?page=1&ipp=20&sort_order=desc", "");
        // op 0 gives filter_op=and and sortKey 1 gives sort_by=last_comment_updated_at, while
        // threadOwnerId 0 adds no filter.
        check("sakashoBbsGetThreads", "{'op':0,'threadOwnerId':0,'excludeBlockedThreads':false,'sortKey':1,'sortOrder':1,'page':1,'ipp':5}",
                "GET /v1/bbs/threads?page=1&ipp=5&filter_op=and&sort_by=last_comment_updated_at&sort_order=asc", "");
        // thread_score 0 is kept while every -1 field is dropped, so zero and negative values are
        // handled differently.
        check("sakashoBbsCreateThread", "{'title':'t','minCommentBytes':-1,'maxCommentBytes':-1,'maxComments':-1,'expireDays':-1,"
                + "'threadScore':0,'applyOwnerBlacklist':-1}", "POST /v1/bbs/threads", "{'title':'t','thread_score':0}");
        check("sakashoBbsUpdateThreadComment", "{'threadId':5,'commentIndex':0,'replyTo':0,'sage':false}",
                "PUT /v1/bbs/threads/5/comments/0", "{'sage':false}");
        // replace true turns both this request and the raid-boss rewards request into PUT.
        check("sakashoSharedResourceSendMessageAndSave", "{'resourceId':9,'messageValue':'go','names':['d'],'playerData':'{}',"
                + "'replace':true}", "PUT /v1/shared_resources/9/messages", "{'message_value':'go','names':['d'],'player_saved_data':{}}");
        check("sakashoRaidbossSetRaidbossRewardsReceivedAndSave", "{'entityId':7,'names':['i'],'playerData':'{}','replace':true}",
                "PUT /v1/raidboss/entity/received", "{'entity_id':7,'names':['i'],'player_saved_data':{}}");
        // replace false turns the attack into PATCH, and zero values such as damage 0 are still
        // sent.
        check("sakashoRaidbossAttackRaidbossAndSave", "{'entityId':7,'damage':0,'attackPlayerCount':1,'effectId':0,'numberOfTimes':0,"
                + "'durationSeconds':0,'namespacesForResponse':['h'],'namespacesForSave':['d'],'playerData':'{}','replace':false}",
                "PATCH /v1/raidboss/entity", "{'entity_id':7,'damage':0,'attack_player_count':1,'effect_id':0,'number_of_times':0,"
                + "'duration_seconds':0,'namespaces_for_response':['h'],'namespaces_for_save':['d'],'player_saved_data':{}}");
    }

    @Test
    public void guildArgumentChecksAnswerWithoutARequest() throws Exception {
        // Each guild refusal removes or empties one required value: no name, an empty description
        // on update, an empty or missing id list, missing data, or an empty string inside names;
        // all of them answer 1001.
        reject("sakashoGuildCreateGuild", "{'description':'d','policyId':1,'autoAccept':true}", 1001);
        reject("sakashoGuildUpdateGuild", "{'name':'n','description':'','policyId':1,'autoAccept':true,'isRecruiting':true}", 1001);
        reject("sakashoGuildGetGuildRecords", "{'guildIds':[]}", 1001);
        reject("sakashoGuildGetPlayerGuildRecords", "{}", 1001);
        reject("sakashoGuildRejectGuildRequests", "{'playerIds':[]}", 1001);
        reject("sakashoGuildArrangeGuildMemberOrder", "{'index':1}", 1001);
        reject("sakashoGuildSaveGuildData", "{'name':'n'}", 1001);
        reject("sakashoGuildGetGuildData", "{'guildId':1,'names':['a','']}", 1001);
        reject("sakashoGuildSaveGuildMemberData", "{'guildMemberData':'m'}", 1001);
        reject("sakashoGuildGetGuildMemberData", "{'guildId':1}", 1001);
        // JoinGuild given guildId instead of the guild_id used above answers 1000, a different
        // code from the missing-value refusals.
        reject("sakashoGuildJoinGuild", "{'guildId':42}", 1000);
    }

    @Test
    public void bulletinBoardArgumentChecksAnswerWithoutARequest() throws Exception {
        // A negative commentIndex, threadId or markType is refused with 1001, as are the
        // out-of-range choices op 2, sortKey 4 and sortOrder 2 below.
        reject("sakashoBbsGetThreadCommentRecord", "{'threadId':1,'commentIndex':-1}", 1001);
        reject("sakashoBbsDeleteThread", "{'threadId':-1}", 1001);
        reject("sakashoBbsGetThreadComments", "{'threadId':1,'writerId':0,'excludeDeleted':false,'sortOrder':2,'page':1,'ipp':1}", 1001);
        reject("sakashoBbsGetThreads", "{'op':2,'threadOwnerId':0,'excludeBlockedThreads':false,'sortKey':0,'sortOrder':0,'page':1,'ipp':1}", 1001);
        reject("sakashoBbsGetThreads", "{'op':0,'threadOwnerId':0,'excludeBlockedThreads':false,'sortKey':4,'sortOrder':0,'page':1,'ipp':1}", 1001);
        reject("sakashoBbsGetThreads", "{'op':0,'threadOwnerId':0,'excludeBlockedThreads':false,'sortKey':2,'sortOrder':2,'page':1,'ipp':1}", 1001);
        reject("sakashoBbsGetThreadCommentMarks", "{'threadId':1,'commentIndex':1,'markType':-1,'page':1,'ipp':1}", 1001);
        reject("sakashoBbsMarkThreadComment", "{'threadId':1,'commentIndex':1,'markType':-1}", 1001);
        // A thread with no title, and a comment with no content, are refused even when every other
        // field is in range.
        reject("sakashoBbsCreateThread", "{'minCommentBytes':-1,'maxCommentBytes':-1,'maxComments':-1,'expireDays':-1,'threadScore':0,"
                + "'applyOwnerBlacklist':-1}", 1001);
        reject("sakashoBbsCreateThreadComment", "{'threadId':1,'replyTo':0,'sage':false}", 1001);
    }

    @Test
    public void sharedResourceRaidbossAndVotingArgumentChecksAnswerWithoutARequest() throws Exception {
        // Shared-resource refusals answer 1002 for an empty or missing value or key, a missing
        // message, an empty or missing id list, or an empty unique key.
        reject("sakashoSharedResourceCreateResource", "{'type':1,'resourceValue':'','effectiveSeconds':1}", 1002);
        reject("sakashoSharedResourceCreateResourceWithUniqueKey", "{'type':1,'resourceValue':'v','effectiveSeconds':1}", 1002);
        reject("sakashoSharedResourceSendMessage", "{'resourceId':1}", 1002);
        reject("sakashoSharedResourceSearchResources", "{'type':1,'searchOp':0,'searchOrder':0,'page':1,'ipp':1}", 1002);
        reject("sakashoSharedResourceGetResourcesByIds", "{'resourceIds':[]}", 1002);
        reject("sakashoSharedResourceGetResourcesByPlayerIds", "{}", 1002);
        reject("sakashoSharedResourceGetResourcesByUniqueKeys", "{'type':1,'uniqueKeys':['']}", 1002);
        // SendMessageAndSave answers 1001 without names and 1003 when playerData is a JSON array
        // rather than an object.
        reject("sakashoSharedResourceSendMessageAndSave", "{'resourceId':1,'messageValue':'m','playerData':'{}','replace':true}", 1001);
        reject("sakashoSharedResourceSendMessageAndSave", "{'resourceId':1,'messageValue':'m','names':['n'],'playerData':'[]','replace':true}", 1003);
        reject("sakashoRaidbossEncounterRaidboss", "{}", 1001);
        reject("sakashoRaidbossGetRaidboss", "{'entityId':1,'playerCount':1}", 1001);
        // A valid attack, which each following line breaks in one place: a negative damage or an
        // empty namespacesForSave gives 1002, and the array playerData '[1]' gives 1004.
        String attack = "{'entityId':1,'damage':1,'attackPlayerCount':1,'effectId':1,'numberOfTimes':1,'durationSeconds':1,"
                + "'namespacesForResponse':['r'],'namespacesForSave':['s'],'playerData':'{}','replace':true}";
        reject("sakashoRaidbossAttackRaidbossAndSave", attack.replace("'damage':1", "'damage':-1"), 1002);
        reject("sakashoRaidbossAttackRaidbossAndSave", attack.replace("['s']", "[]"), 1002);
        reject("sakashoRaidbossAttackRaidbossAndSave", attack.replace("'{}'", "'[1]'"), 1004);
        // Rewards without names give 1002, playerData 'x', which is not JSON, gives 1004, and help
        // without searchKey gives 1002.
        reject("sakashoRaidbossSetRaidbossRewardsReceivedAndSave", "{'entityId':1,'playerData':'{}','replace':true}", 1002);
        reject("sakashoRaidbossSetRaidbossRewardsReceivedAndSave", "{'entityId':1,'names':['n'],'playerData':'x','replace':true}", 1004);
        reject("sakashoRaidbossRequestRaidbossHelp", "{'entityId':1,'friendPlayerCount':1,'otherPlayerCount':1,'namespaces':['n'],"
                + "'searchNumberFrom':1,'searchNumberTo':2}", 1002);
        // Voting refusals for an empty key list or a missing uniqueKey or boxKey answer 1001.
        reject("sakashoVotingGetActiveSchedulesByKeys", "{'uniqueKeys':[]}", 1001);
        reject("sakashoVotingGetVoteCounts", "{'fromDatetimeUnixtime':1,'toDatetimeUnixtime':2}", 1001);
        reject("sakashoVotingVote", "{'uniqueKey':'k','currencyId':1,'numOfVotes':1}", 1001);
        reject("sakashoVotingGetMyVoteCounts", "{}", 1001);
        // GetNormalLotItems without quantity answers 1000.
        reject("sakashoNormalLotProductGetNormalLotItems", "{'productId':1}", 1000);
    }
}
