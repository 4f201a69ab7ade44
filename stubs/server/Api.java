// Stand-in for the app's backend: every /api/v5/ endpoint the app calls, one handler per path,
// working on the stand-in server's in-memory Store.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

import static server.Store.arr;
import static server.Store.bool;
import static server.Store.idOf;
import static server.Store.iso;
import static server.Store.now;
import static server.Store.obj;
import static server.Store.str;

/**
 * Routes: the endpoint constants' names (Global.X == "X"), the Retrofit paths, the Realm sync path
 * and SyncService's upload paths. Each handler gets the request's fields and the user its apiKey
 * belongs to; a missing or unknown apiKey is answered with HTTP 401 before any handler runs,
 * except on the login paths and the Realm directory sync.
 */
class Api {

    interface Handler {
        Object handle(JsonObject p, JsonObject user);
    }

    /** A finished reply: code, content type and bytes. */
    static class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int code, JsonObject o) {
            return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Store s;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Set<String> open = new HashSet<>();

    Api(Store store) {
        this.s = store;
        // login, settings, session
        route("LoginLink", this::login);
        route("login", this::login);
        route("LoginMicrosoftLink", this::loginMicrosoft);
        route("loginppzlink", this::loginSso);
        route("forgotPin", this::forgotPin);
        route("licenceLogin", this::licenceLogin);
        open.addAll(List.of("LoginLink", "login", "LoginMicrosoftLink", "loginppzlink", "realm/sync", "forgotPin", "licenceLogin"));
        route("newSettingsLink", this::settings);
        route("get_app_settings", this::settings);
        route("globalizationSettings", this::wordOptions);
        route("logout", this::logout);
        route("ChangePinLink", this::changePin);
        route("multiSiteIssueData", this::multiSiteIssueData);
        route("newDashboardApi", this::dashboardCounts);
        route("realm/sync", this::realmSync);
        // checklists, reports, drafts, beat, gallery
        route("newgetReports", this::reportsList);
        route("get_report_detail", this::reportDetail);
        route("getreportbyid", this::legacyReport);
        route("getReportByid", this::legacyReport);
        route("update_report", this::updateReport);
        route("share-report", this::shareReport);
        route("get_review_comments_v2", this::reviewComments);
        route("PrevReportDetails", this::prevReport);
        route("SaveDraft", this::saveDraft);
        route("getDraftById", this::draftById);
        route("Discarddraft", this::discardDraft);
        route("DraftList", this::draftList);
        route("getgalleryImages", this::gallery);
        route("locationhistory", this::locationHistory);
        route("getbeatLocations", this::beatLocations);
        route("getbeats", this::beats);
        // issues and tickets
        route("getMyIssues", (p, u) -> issueList(p, u, "my"));
        route("getDepartmentIssues", (p, u) -> issueList(p, u, "dept"));
        route("getRaisedIssues", (p, u) -> issueList(p, u, "raised"));
        route("closedIssueLink", (p, u) -> issueList(p, u, "closed"));
        route("getIssuesByLocation", (p, u) -> issueList(p, u, "location"));
        route("getIssueReportLink", this::issueDetail);
        route("getTicketdetailLink", this::issueDetail);
        route("getTicketLink", (p, u) -> ticketList(p, u, false));
        route("closedTicketLink", (p, u) -> ticketList(p, u, true));
        route("changeStatus", this::changeStatus);
        route("addTicketStatusLink", this::changeStatus);
        route("acceptIssueLink", this::acceptIssue);
        route("assignIssue", this::assignIssue);
        route("changeDueDate", this::changeDueDate);
        // messages, tasks, chats
        route("getMessages", this::messagesList);
        route("archiveChats", this::archiveMessages);
        route("getresponses", this::responses);
        route("getExcelResponse", this::excelResponses);
        route("groupchatlist", this::groupList);
        route("chatslist", this::chatList);
        route("groupchatrespond", this::chatSend);
        route("sendresponse", this::messageRespond);
        route("deleteGroup", this::deleteGroup);
        route("Editgroup", this::editGroup);
        route("Removeusergroup", this::removeFromGroup);
        // documents
        route("getdocuments", this::documentsList);
        route("vieweddocument", this::viewedDocument);
        route("attemptDocumentQuiz", this::attemptQuiz);
        // stocks (form bodies)
        route("get-stock-items", this::stockItems);
        route("add-invward-outward", this::stockMovement);
        // workflows
        route("list-drafts-new", this::workflowList);
        route("workflows/get_detail", this::workflowDetail);
        route("workflows/get_prevs_workflow_detail", this::workflowPrevious);
        route("workflows/submit", this::workflowSubmit);
        route("workflows/accept", (p, u) -> workflowAcceptReject(p, u, true));
        route("workflows/reject", (p, u) -> workflowAcceptReject(p, u, false));
        route("workflows/discard", this::workflowDiscard);
        route("workflows/reassign", this::workflowReassign);
        route("workflows/addComment", this::workflowComment);
        route("workflows/comment_on_step", this::workflowStepComment);
        route("downloadWorkflowPdf", this::workflowPdf);
        // uploads of offline rows (SyncService)
        route("submitReport", this::submitReport);
        route("checkIn", this::checkIn);
        route("addReportComment", this::addReportComment);
        route("submitIssue", (p, u) -> submitIssue(p, u, false));
        route("submitTicket", (p, u) -> submitIssue(p, u, true));
        route("addIssueComment", this::addIssueComment);
        route("readIssue", this::readIssue);
        route("shiftRecord", this::shiftRecord);
        route("trackPoints", this::trackPoints);
        route("newMessage", this::newMessage);
        route("messageStatus", this::messageStatus);
        route("deleteResponse", this::deleteResponse);
        route("createGroup", this::createGroup);
        route("deleteChat", this::deleteChat);
    }

    private void route(String path, Handler h) {
        routes.put(path, h);
    }

    // ---------------------------------------------------------------- plumbing

    Reply handle(String method, String route, JsonObject p) {
        Handler h = routes.get(route);
        if (h == null) return Reply.json(404, fail("Unknown endpoint " + route));
        synchronized (s) {
            JsonObject user = null;
            if (!open.contains(route)) {
                String key = p.has("apiKey") ? str(p, "apiKey") : str(p, "apikey");
                user = s.userByKey(key);
                if (user == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("status", "0");
                    o.addProperty("msg", "Unauthorized");
                    o.addProperty("error", "Invalid apiKey");
                    return Reply.json(401, o);
                }
            }
            Object out = h.handle(p, user);
            if (out instanceof Reply) return (Reply) out;
            return Reply.json(200, (JsonObject) out);
        }
    }

    /** What the app uploaded that no endpoint lists back ("shifts" or "trackPoints"), for tests. */
    List<JsonObject> uploaded(String kind) {
        synchronized (s) {
            return new ArrayList<>(kind.equals("shifts") ? s.shifts : s.trackPoints);
        }
    }

    Reply blob(String method, String name, byte[] body) {
        synchronized (s) {
            if (method.equals("PUT") || method.equals("POST")) {
                s.blobs.put(name, body);
                JsonObject o = ok();
                o.addProperty("url", s.blobUrl(name));
                return Reply.json(201, o);
            }
            byte[] data = s.blobs.get(name);
            if (data == null) data = placeholder(name);
            if (data == null) return Reply.json(404, fail("No such file"));
            return new Reply(200, contentType(name), data);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "txt": return "text/plain";
            case "csv": return "text/csv";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            default: return "application/octet-stream";
        }
    }

    /** Files the seed names by "@blob:" get generated content the first time they are asked for. */
    private byte[] placeholder(String name) {
        if (!s.seed.toString().contains(s.blobUrl(name))) return null;
        String n = name.toLowerCase();
        byte[] data;
        if (n.endsWith(".pdf")) data = pdf(List.of(name.replaceAll("[-_]", " ").replaceAll("\\.pdf$", "")));
        else if (n.endsWith(".png")) data = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        else data = ("Stand-in file " + name).getBytes(StandardCharsets.UTF_8);
        s.blobs.put(name, data);
        return data;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        return o;
    }

    static JsonObject ok(String msg) {
        JsonObject o = ok();
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        return o;
    }

    private static String siteOf(JsonObject p, JsonObject user, Store s) {
        String site = str(p, "siteId");
        if (site.isEmpty() || site.equals("nil") || site.equals("no")) {
            List<String> sites = s.userSites(user);
            site = sites.isEmpty() ? "" : sites.get(0);
        }
        return site;
    }

    /** The previous reply for a repeated upload uid, or null. */
    private JsonObject seenUid(List<JsonObject> list, JsonObject p) {
        String uid = str(p, "uid");
        if (uid.isEmpty()) return null;
        return Store.find(list, "uid", uid);
    }

    private static JsonObject withId(JsonObject reply, String id, String uid) {
        reply.addProperty("_id", id);
        if (!uid.isEmpty()) reply.addProperty("uid", uid);
        return reply;
    }

    // ---------------------------------------------------------------- login, settings, session

    private Object login(JsonObject p, JsonObject none) {
        String username = str(p, "username").trim();
        String pin = str(p, "pin").trim();
        if (username.isEmpty() || pin.isEmpty()) return loginFail("Invalid Params");
        JsonObject user = findLoginUser(username, str(p, "isd"));
        if (user == null) return loginFail("User not found");
        if (!str(user, "pin").equals(pin)) return loginFail("Invalid PIN");
        return loginOk(user, p);
    }

    private JsonObject findLoginUser(String username, String isd) {
        String digits = username.replaceAll("[^0-9]", "");
        for (JsonObject u : s.users.values()) {
            if (username.contains("@")) {
                if (str(u, "email").equalsIgnoreCase(username)) return u;
                continue;
            }
            String phone = str(u, "phone");
            String full = (str(u, "isd") + phone).replaceAll("[^0-9]", "");
            if (!digits.isEmpty() && (phone.equals(digits) || full.equals(digits)
                    || full.equals((isd + username).replaceAll("[^0-9]", "")))) return u;
        }
        return null;
    }

    private Object loginMicrosoft(JsonObject p, JsonObject none) {
        JsonObject azure = obj(p, "azureAd");
        String username = str(azure, "username");
        if (username.isEmpty()) return loginFail("Invalid Params");
        for (JsonObject u : s.users.values()) {
            if (str(u, "email").equalsIgnoreCase(username)) return loginOk(u, p);
        }
        return loginFail("User not found");
    }

    private Object loginSso(JsonObject p, JsonObject none) {
        String token = str(p, "accesstoken");
        if (token.isEmpty()) return loginFail("Invalid Params");
        for (JsonObject u : s.users.values()) {
            if (token.equals(str(u, "ssoToken"))) return loginOk(u, p);
        }
        return loginFail("Invalid User Access");
    }

    /** Sends the user's PIN by SMS to the registered phone, or by mail for an email address. */
    private Object forgotPin(JsonObject p, JsonObject none) {
        String username = str(p, "username").trim();
        if (username.isEmpty()) return fail("Invalid Params");
        JsonObject user = findLoginUser(username, "");
        if (user == null) return fail("User not found");
        sendPin(user, username.contains("@"));
        return ok("PIN sent");
    }

    /**
     * Sign-up by licence key. There is no licence server here: every key is refused, no user is
     * created and no PIN is sent.
     */
    private Object licenceLogin(JsonObject p, JsonObject none) {
        return fail("Invalid licence key");
    }

    /** There is no SMS or mail gateway here: the message is written to the server's log. */
    private void sendPin(JsonObject user, boolean byMail) {
        System.out.println((byMail ? "MAIL to " + str(user, "email") : "SMS to " + str(user, "isd") + str(user, "phone"))
                + ": " + str(user, "pin") + " is your PIN");
    }

    private JsonObject loginFail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("message", message);
        return o;
    }

    private JsonObject loginOk(JsonObject user, JsonObject p) {
        // A new login gets the full settings again.
        user.remove("settingsSentOn");
        if (p.has("fcmAndroid")) user.addProperty("fcmAndroid", str(p, "fcmAndroid"));
        if (p.has("pushKitToken")) user.addProperty("pushKitToken", str(p, "pushKitToken"));
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("apiKey", s.issueKey(user));
        o.addProperty("_id", str(user, "_id"));
        o.addProperty("name", Store.fullName(user));
        JsonObject clientInfo = new JsonObject();
        clientInfo.addProperty("clientId", str(s.client, "_id"));
        o.add("clientInfo", clientInfo);
        o.add("sitePermissions", sitePermissions(user));
        o.add("settingsUpdatedOn", s.seed.get("settingsUpdatedOn"));
        return o;
    }

    /** The user's per-site permissions with the site user's name, as the login and profile give them. */
    private JsonArray sitePermissions(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(user, "sitePermissions")) {
            JsonObject sp = e.getAsJsonObject().deepCopy();
            sp.addProperty("firstname", str(user, "firstname"));
            sp.addProperty("lastname", str(user, "lastname"));
            for (String k : new String[]{"departments", "viewer_departments", "siteAdmin_departments"}) {
                if (!sp.has(k)) sp.add(k, new JsonArray());
            }
            for (String k : new String[]{"accessAllDept", "viewer_accessAllDept", "siteAdmin_accessAllDept"}) {
                if (!sp.has(k)) sp.addProperty(k, false);
            }
            out.add(sp);
        }
        return out;
    }

    private Object settings(JsonObject p, JsonObject user) {
        List<String> mySites = s.userSites(user);
        if (mySites.isEmpty()) return fail("User has not been assigned any site");
        // "2": this session already has the current settings; the reply still carries them.
        JsonElement version = s.seed.get("settingsUpdatedOn");
        JsonObject o = ok();
        if (version.equals(user.get("settingsSentOn"))) o.addProperty("status", "2");
        user.add("settingsSentOn", version);
        o.add("settingsUpdatedOn", s.seed.get("settingsUpdatedOn"));
        o.addProperty("clientName", str(s.client, "name"));
        JsonArray sites = new JsonArray();
        for (String id : mySites) if (s.sites.containsKey(id)) sites.add(s.sites.get(id));
        o.add("sites", sites);
        JsonArray groups = new JsonArray();
        for (JsonElement g : arr(s.seed, "siteGroups")) {
            for (JsonElement site : arr(g.getAsJsonObject(), "sites")) {
                if (mySites.contains(site.getAsString())) {
                    groups.add(g);
                    break;
                }
            }
        }
        o.add("siteGroups", groups);
        o.add("departments", values(s.departments));
        o.add("issue-settings", s.seed.get("issueSettings"));
        JsonArray locs = new JsonArray();
        for (JsonObject l : s.locations.values()) if (mySites.contains(str(l, "siteId"))) locs.add(l);
        o.add("locations", locs);
        o.add("location-fields", s.seed.get("locationFields"));
        o.add("report-types", values(s.reportTypes));
        JsonArray all = new JsonArray();
        for (JsonObject rt : s.reportTypes.values()) {
            JsonObject a = new JsonObject();
            a.addProperty("_id", str(rt, "_id"));
            a.addProperty("name", str(rt, "name"));
            all.add(a);
        }
        o.add("allReportTypes", all);
        JsonArray schedules = new JsonArray();
        for (JsonObject sc : s.schedules.values()) if (mySites.contains(str(sc, "siteId"))) schedules.add(sc);
        o.add("schedules", schedules);
        o.add("holidaySets", s.seed.get("holidaySets"));
        o.add("wordOptions", s.seed.get("wordOptions"));
        o.add("permissions", s.seed.get("permissions"));
        o.add("messages", s.seed.get("messageSettings"));
        JsonObject shift = obj(s.seed, "shiftSett");
        o.add("shiftSett", shift != null && mySites.contains(str(shift, "siteId")) ? shift : new JsonObject());
        JsonObject profile = new JsonObject();
        profile.addProperty("firstname", str(user, "firstname"));
        profile.addProperty("lastname", str(user, "lastname"));
        profile.add("sitePermissions", sitePermissions(user));
        profile.add("userTags", arr(user, "userTags"));
        profile.addProperty("isAttendanceUser", bool(user, "isAttendanceUser"));
        profile.addProperty("createdOn", str(user, "createdOn"));
        o.add("userProfile", profile);
        JsonArray workflows = new JsonArray();
        for (JsonObject w : s.workflowDefs.values()) {
            for (JsonElement site : arr(w, "sites")) {
                if (mySites.contains(site.getAsString())) {
                    workflows.add(w);
                    break;
                }
            }
        }
        o.add("workflows", workflows);
        o.addProperty("azureConnectionString", "BlobEndpoint=" + s.host + "/blob;AccountName=standin");
        o.addProperty("container", str(s.client, "container"));
        return o;
    }

    private Object wordOptions(JsonObject p, JsonObject user) {
        JsonObject o = ok();
        o.add("wordOptions", s.seed.get("wordOptions"));
        return o;
    }

    private Object logout(JsonObject p, JsonObject user) {
        user.remove("fcmAndroid");
        user.remove("pushKitToken");
        s.revokeKey(user);
        return ok("Logged out");
    }

    private Object changePin(JsonObject p, JsonObject user) {
        String pin = str(p, "changePin").trim();
        if (!pin.matches("\\d{4}")) return fail("PIN must be 4 digits");
        user.addProperty("pin", pin);
        JsonObject o = ok("PIN changed successfully");
        o.addProperty("message", "PIN changed successfully");
        return o;
    }

    private Object realmSync(JsonObject p, JsonObject none) {
        String partition = str(p, "partition");
        JsonObject o = new JsonObject();
        JsonArray profiles = new JsonArray();
        if (partition.equals(str(s.client, "_id"))) {
            for (JsonObject u : s.users.values()) {
                JsonObject up = new JsonObject();
                up.addProperty("_id", str(u, "_id"));
                up.addProperty("firstname", str(u, "firstname"));
                up.addProperty("lastname", str(u, "lastname"));
                up.addProperty("fullname", Store.fullName(u));
                up.addProperty("clientId", partition);
                JsonObject perms = new JsonObject();
                for (JsonElement e : arr(u, "sitePermissions")) {
                    JsonObject sp = e.getAsJsonObject();
                    JsonObject rp = new JsonObject();
                    String site = str(sp, "_id");
                    rp.addProperty("_id", site);
                    rp.addProperty("isFieldUser", s.hasPerm(u, site, 4));
                    rp.addProperty("isIssuer", s.hasPerm(u, site, 6));
                    rp.addProperty("isSiteAdmin", s.hasPerm(u, site, 7));
                    rp.addProperty("isViewer", s.hasPerm(u, site, 3));
                    rp.addProperty("accessAllDept", bool(sp, "accessAllDept"));
                    rp.addProperty("viewer_accessAllDept", bool(sp, "viewer_accessAllDept"));
                    rp.addProperty("siteAdmin_accessAllDept", bool(sp, "siteAdmin_accessAllDept"));
                    rp.add("departments", arr(sp, "departments"));
                    rp.add("viewer_departments", arr(sp, "viewer_departments"));
                    rp.add("siteAdmin_departments", arr(sp, "siteAdmin_departments"));
                    perms.add(site, rp);
                }
                up.add("site_permissions", perms);
                profiles.add(up);
            }
        }
        o.add("userprofiles", profiles);
        return o;
    }

    private static JsonArray values(Map<String, JsonObject> map) {
        JsonArray a = new JsonArray();
        for (JsonObject o : map.values()) a.add(o);
        return a;
    }

    // ---------------------------------------------------------------- reports

    /** Report time, or -1. */
    private static long rtime(JsonObject r) {
        return Store.timeOf(r, "time");
    }

    /** [from, to) of a request's fromDate/toDate (prevDay adds the day before). */
    private static long[] dayRange(JsonObject p) {
        long from = Store.parseDay(str(p, "fromDate"));
        long to = Store.parseDay(str(p, "toDate"));
        if (from < 0) from = Store.startOfDay(now());
        if (to < 0) to = from;
        if (bool(p, "prevDay")) from = Store.addDays(from, -1);
        return new long[]{from, Store.addDays(to, 1)};
    }

    private JsonObject userRef(String userId) {
        JsonObject u = s.users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("_id", userId);
        o.addProperty("firstname", str(u, "firstname"));
        o.addProperty("lastname", str(u, "lastname"));
        return o;
    }

    private JsonElement locationRef(String locId) {
        JsonObject l = s.locations.get(locId);
        if (l == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("_id", locId);
        o.addProperty("nfcTag", str(l, "nfcTag"));
        o.addProperty("address", str(l, "address"));
        o.addProperty("area", str(l, "area"));
        o.addProperty("city", str(l, "city"));
        o.add("loc", l.get("loc"));
        return o;
    }

    private JsonObject deptRef(String deptId) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", deptId);
        o.addProperty("name", str(s.departments.get(deptId), "name"));
        return o;
    }

    /** Flag state of one answer: the question's flagValues that the answer hits. */
    private boolean flagged(JsonObject cv, JsonObject question) {
        JsonArray flagValues = arr(question, "flagValues");
        if (flagValues.size() == 0) return false;
        JsonElement v = cv.get("value");
        if (v == null || v.isJsonNull()) return false;
        if (v.isJsonArray()) {
            for (JsonElement x : v.getAsJsonArray()) if (x.isJsonPrimitive() && Store.contains(flagValues, x.getAsString())) return true;
            return false;
        }
        String sv = v.isJsonPrimitive() ? v.getAsString() : v.toString();
        for (String part : sv.split(",")) if (Store.contains(flagValues, part.trim())) return true;
        return false;
    }

    /** The question's flag values that the answer holds (empty when the answer raises no flag). */
    private JsonArray hitFlagValues(JsonObject cv, JsonObject question) {
        JsonArray out = new JsonArray();
        JsonElement v = cv.get("value");
        if (v == null || v.isJsonNull() || !flagged(cv, question)) return out;
        String sv = v.isJsonPrimitive() ? v.getAsString() : v.toString();
        for (JsonElement f : arr(question, "flagValues")) {
            if (v.isJsonArray() ? v.getAsJsonArray().contains(f) : java.util.Arrays.asList(sv.split("\\s*,\\s*")).contains(f.getAsString())) out.add(f);
        }
        return out;
    }

    private JsonObject question(String reportTypeId, String questionId) {
        for (JsonElement q : arr(s.reportTypes.get(reportTypeId), "customValues")) {
            if (str(q.getAsJsonObject(), "_id").equals(questionId)) return q.getAsJsonObject();
        }
        return null;
    }

    private int flagCount(JsonObject r, boolean resolvedOnly) {
        int n = 0;
        for (JsonElement e : arr(r, "customValues")) {
            JsonObject fi = obj(e.getAsJsonObject(), "flagInfo");
            if (!flagged(e.getAsJsonObject(), question(str(r, "reportTypeId"), str(e.getAsJsonObject(), "_id")))) continue;
            if (resolvedOnly ? str(fi, "status").equals("2") : true) n++;
        }
        return n;
    }

    private int commentCount(JsonObject r) {
        int n = arr(r, "reviews").size();
        for (JsonElement e : arr(r, "customValues")) {
            JsonObject qr = obj(e.getAsJsonObject(), "questionReview");
            n += arr(qr, "reviews").size();
        }
        return n;
    }

    /** A report as the list endpoints give it (newgetReports). */
    private JsonObject reportListItem(JsonObject r, JsonObject viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", str(r, "_id"));
        o.addProperty("reportRefId", str(r, "reportRefId"));
        o.addProperty("scheduleId", str(r, "scheduleId"));
        o.addProperty("reportTypeId", str(r, "reportTypeId"));
        o.addProperty("slotId", str(r, "slotId"));
        o.add("locationId", locationRef(str(r, "locationId")));
        o.addProperty("locationCode", str(r, "locationCode"));
        o.addProperty("time", str(r, "time"));
        o.addProperty("scheduledOn", str(r, "scheduledOn").isEmpty() ? str(r, "time") : str(r, "scheduledOn"));
        o.add("departmentId", deptRef(str(r, "departmentId")));
        o.add("userId", userRef(str(r, "userId")));
        o.addProperty("reviewCommentsCount", commentCount(r));
        o.addProperty("flagsCount", String.valueOf(flagCount(r, false)));
        o.addProperty("resolvedFlagsCount", flagCount(r, true));
        o.addProperty("reviewed", bool(r, "reviewed"));
        o.addProperty("isChecked", bool(r, "reviewed"));
        o.addProperty("reportedByMe", str(r, "userId").equals(str(viewer, "_id")));
        JsonObject sc = s.schedules.get(str(r, "scheduleId"));
        o.addProperty("isMonthlyAnyTime", str(sc, "scheduleType").equals("4"));
        o.addProperty("isWeeklyAnyTime", str(sc, "scheduleType").equals("2"));
        o.addProperty("toBeReviewed", bool(s.reportTypes.get(str(r, "reportTypeId")), "review") && !bool(r, "reviewed"));
        o.addProperty("weekOfMonth", String.valueOf(weekOfMonth(rtime(r))));
        o.addProperty("submittedLate", bool(r, "submittedLate"));
        return o;
    }

    private static int weekOfMonth(long t) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(t < 0 ? now() : t);
        return c.get(java.util.Calendar.WEEK_OF_MONTH);
    }

    private Object reportsList(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        long[] range = dayRange(p);
        JsonArray out = new JsonArray();
        for (JsonObject r : s.reports) {
            long t = rtime(r);
            if (!str(r, "siteId").equals(site) || t < range[0] || t >= range[1]) continue;
            out.add(reportListItem(r, user));
        }
        JsonObject o = ok();
        o.add("reports", out);
        return o;
    }

    private JsonObject reportById(JsonObject p) {
        JsonObject r = Store.find(s.reports, "_id", str(p, "reportId"));
        return r != null ? r : Store.find(s.reports, "reportRefId", str(p, "reportId"));
    }

    /** get_report_detail: report[0] with populated user, department, location and schedule. */
    private Object reportDetail(JsonObject p, JsonObject user) {
        JsonObject r = reportById(p);
        if (r == null) return fail("Report not found");
        JsonObject o = reportListItem(r, user);
        JsonObject sc = s.schedules.get(str(r, "scheduleId"));
        if (sc != null) {
            JsonObject scRef = sc.deepCopy();
            JsonArray depts = new JsonArray();
            for (JsonElement d : arr(sc, "departments")) depts.add(deptRef(d.getAsString()));
            scRef.add("departments", depts);
            o.add("scheduleId", scRef);
        }
        JsonObject rt = s.reportTypes.get(str(r, "reportTypeId"));
        o.addProperty("reportName", str(rt, "name"));
        o.addProperty("enableQuestionReview", true);
        o.addProperty("allowReviewScoring", bool(rt, "allowReviewScoring"));
        if (!str(rt, "maxQuesReviewScore").isEmpty()) o.addProperty("maxQuesReviewScore", str(rt, "maxQuesReviewScore"));
        o.addProperty("calcTimeTaken", str(r, "calcTimeTaken"));
        o.addProperty("geoCode", str(r, "geoCode"));
        if (r.has("reportLoc")) o.add("reportLoc", r.get("reportLoc"));
        o.add("customValues", detailValues(r));
        for (JsonElement cv : o.getAsJsonArray("customValues")) meterReading(cv.getAsJsonObject(), r);
        o.add("reviews", detailReviews(r, user));
        o.add("checkedBy", arr(r, "checkedBy"));
        JsonObject out = ok();
        JsonArray one = new JsonArray();
        one.add(o);
        out.add("report", one);
        return out;
    }

    /** The answers with their question's flag values and the question review thread. */
    private JsonArray detailValues(JsonObject r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(r, "customValues")) {
            JsonObject cv = e.getAsJsonObject().deepCopy();
            JsonObject q = question(str(r, "reportTypeId"), str(cv, "_id"));
            if (!cv.has("flagValues")) cv.add("flagValues", hitFlagValues(cv, q));
            if (!cv.has("label") && q != null) cv.addProperty("label", str(q, "label"));
            out.add(cv);
        }
        return out;
    }

    /** A meter answer as the report view reads it: the reading and the one stored before it at that location. */
    private void meterReading(JsonObject cv, JsonObject r) {
        if (!str(cv, "type").equals("meterReading")) return;
        String previous = "";
        for (JsonObject earlier : s.reports.subList(0, s.reports.indexOf(r))) {
            JsonObject a = answer(earlier, str(cv, "_id"));
            if (a != null && str(earlier, "locationId").equals(str(r, "locationId"))) previous = str(a, "value");
        }
        JsonObject v = new JsonObject();
        v.addProperty("currentReading", str(cv, "value"));
        v.addProperty("previousReading", previous);
        cv.add("value", v);
    }

    private JsonArray detailReviews(JsonObject r, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(r, "reviews")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("_id", str(c, "_id"));
            o.addProperty("comment", str(c, "comment").isEmpty() ? str(c, "img") : str(c, "comment"));
            if (!str(c, "img").isEmpty()) o.addProperty("refImg", str(c, "img"));
            o.add("user", userRef(str(c, "userId")));
            o.addProperty("userId", str(c, "userId"));
            o.addProperty("time", str(c, "time"));
            o.addProperty("byMe", str(c, "userId").equals(str(viewer, "_id")));
            out.add(o);
        }
        return out;
    }

    /** Comments as the conversation screens show them: display date and time, "me" for the viewer. */
    private JsonArray displayComments(JsonArray comments, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            if (!str(c, "img").isEmpty()) {
                o.addProperty("refImg", str(c, "img"));
                o.addProperty("img", str(c, "img"));
            } else {
                o.addProperty("comment", str(c, "comment"));
            }
            boolean me = str(c, "userId").equals(str(viewer, "_id"));
            o.addProperty("userType", me ? "me" : "other");
            o.addProperty("byMe", me ? "true" : "false");
            o.addProperty("name", s.userName(str(c, "userId")));
            o.add("user", userRef(str(c, "userId")));
            o.addProperty("userId", str(c, "userId"));
            long t = Store.timeOf(c, "time");
            o.addProperty("time", Store.clock(t));
            o.addProperty("date", Store.day(t));
            out.add(o);
        }
        return out;
    }

    /** A stored point as the older report screens and their map read it: {"lat": "..", "long": ".."}. */
    private static JsonObject latLongOf(JsonObject point) {
        JsonArray c = arr(point, "coordinates");
        if (c.size() < 2) return null;
        JsonObject o = new JsonObject();
        o.addProperty("lat", c.get(1).getAsString());
        o.addProperty("long", c.get(0).getAsString());
        return o;
    }

    /** getreportbyid / getReportByid: the older report screens' shape. */
    private Object legacyReport(JsonObject p, JsonObject user) {
        JsonObject r = reportById(p);
        if (r == null) return fail("Report not found");
        JsonObject o = new JsonObject();
        o.addProperty("_id", str(r, "_id"));
        o.addProperty("reportrefid", str(r, "reportRefId"));
        o.addProperty("reportRefId", str(r, "reportRefId"));
        o.addProperty("scheduleId", str(r, "scheduleId"));
        o.addProperty("reportTypeId", str(r, "reportTypeId"));
        long t = rtime(r);
        o.addProperty("reportDate", Store.day(t));
        o.addProperty("reportTime", Store.clock(t));
        o.addProperty("reportStatus", bool(r, "reviewed") ? "Reviewed" : "Submitted");
        o.addProperty("reportedBy", s.userName(str(r, "userId")));
        o.addProperty("geoCode", str(r, "geoCode"));
        o.add("locationId", locationRef(str(r, "locationId")));
        JsonObject loc = s.locations.get(str(r, "locationId"));
        if (loc != null) o.add("tagLoc", latLongOf(obj(loc, "loc")));
        if (r.has("reportLoc")) o.add("reportLoc", latLongOf(obj(r, "reportLoc")));
        double[] d = beatDistance(r);
        o.addProperty("beatDiff", d == null ? "" : String.format(java.util.Locale.US, "%.2f", d[0] / 1000));
        o.addProperty("alert", d != null && d[0] > ALERT_METRES ? "1" : "0");
        o.add("customValues", detailValues(r));
        o.add("reviews", displayComments(arr(r, "reviews"), user));
        JsonObject out = ok();
        JsonArray one = new JsonArray();
        one.add(o);
        out.add("reports", one);
        out.add("report", one);
        return out;
    }

    private Object updateReport(JsonObject p, JsonObject user) {
        JsonObject r = reportById(p);
        if (r == null) return fail("Report not found");
        JsonObject update = obj(p, "update");
        if (update == null) return fail("Nothing to update");
        JsonObject reviewed = obj(update, "markAsReviewed");
        if (reviewed != null) {
            String time = Store.normTime(str(reviewed, "time"));
            r.addProperty("reviewed", true);
            JsonObject check = new JsonObject();
            check.addProperty("_id", s.newId());
            check.addProperty("comment", str(reviewed, "comment"));
            check.addProperty("user", str(user, "_id"));
            check.addProperty("time", time);
            r.getAsJsonArray("checkedBy").add(check);
            if (!str(reviewed, "comment").trim().isEmpty()) addReportReview(r, user, str(reviewed, "comment"), "", time);
            questionReviews(r, user, arr(reviewed, "customValues"), time, true);
            return ok("Report marked as reviewed");
        }
        JsonObject qReviewed = obj(update, "questionReviewed");
        if (qReviewed != null) {
            questionReviews(r, user, arr(qReviewed, "customValues"), Store.normTime(str(qReviewed, "time")), false);
            return ok("Comment added");
        }
        JsonObject resolve = obj(update, "resolveFlag");
        if (resolve != null) {
            JsonObject cv = answer(r, str(resolve, "fieldObjId"));
            if (cv == null) return fail("Question not found");
            JsonObject fi = obj(cv, "flagInfo");
            if (fi == null) {
                fi = new JsonObject();
                fi.addProperty("_id", s.newId());
            }
            fi.addProperty("status", 2);
            fi.addProperty("lastModifiedBy", str(user, "_id"));
            cv.add("flagInfo", fi);
            JsonArray one = new JsonArray();
            JsonObject c = new JsonObject();
            c.addProperty("_id", str(cv, "_id"));
            c.addProperty("comment", str(resolve, "comments"));
            c.addProperty("isReviewModified", true);
            one.add(c);
            questionReviews(r, user, one, Store.normTime(str(resolve, "time")), false);
            return ok("Flag resolved");
        }
        return fail("Nothing to update");
    }

    private JsonObject answer(JsonObject r, String questionId) {
        for (JsonElement e : arr(r, "customValues")) if (str(e.getAsJsonObject(), "_id").equals(questionId)) return e.getAsJsonObject();
        return null;
    }

    private void questionReviews(JsonObject r, JsonObject user, JsonArray values, String time, boolean scores) {
        for (JsonElement e : values) {
            JsonObject in = e.getAsJsonObject();
            JsonObject cv = answer(r, str(in, "_id"));
            if (cv == null) continue;
            JsonObject qr = obj(cv, "questionReview");
            if (qr == null) {
                qr = new JsonObject();
                qr.addProperty("_id", s.newId());
                qr.add("reviews", new JsonArray());
                cv.add("questionReview", qr);
            }
            String comment = str(in, "comment");
            if (bool(in, "isReviewModified") && !comment.trim().isEmpty()) {
                JsonObject c = new JsonObject();
                c.addProperty("_id", s.newId());
                c.addProperty("comment", comment);
                c.addProperty("userId", str(user, "_id"));
                c.addProperty("time", time);
                c.addProperty("obtainedScore", str(in, "obtainedScore"));
                c.addProperty("totalScore", str(in, "totalScore"));
                c.addProperty("blobUrl", str(in, "blobUrl"));
                qr.getAsJsonArray("reviews").add(c);
            }
            if (scores && !str(in, "obtainedScore").isEmpty()) {
                JsonObject latest = new JsonObject();
                latest.addProperty("obtainedScore", str(in, "obtainedScore"));
                latest.addProperty("totalScore", str(in, "totalScore"));
                qr.add("latestScore", latest);
            }
        }
    }

    private JsonObject addReportReview(JsonObject r, JsonObject user, String comment, String img, String time) {
        JsonObject c = new JsonObject();
        c.addProperty("_id", s.newId());
        c.addProperty("userId", str(user, "_id"));
        c.addProperty("comment", comment);
        c.addProperty("img", img);
        c.addProperty("time", time);
        if (!r.has("reviews")) r.add("reviews", new JsonArray());
        r.getAsJsonArray("reviews").add(c);
        return c;
    }

    private Object shareReport(JsonObject p, JsonObject user) {
        String[] emails = str(p, "email").trim().split("\\s*,\\s*");
        for (String email : emails) if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid email address");
        JsonObject r = reportById(p);
        if (r == null) return fail("Report not found");
        if (!r.has("sharedWith")) r.add("sharedWith", new JsonArray());
        for (String email : emails) {
            JsonObject share = new JsonObject();
            share.addProperty("email", email);
            share.addProperty("by", str(user, "_id"));
            share.addProperty("time", iso(now()));
            r.getAsJsonArray("sharedWith").add(share);
        }
        return ok("Checklist shared with " + String.join(", ", emails));
    }

    /** Reports in the user's departments with review comments, latest comment first. */
    private JsonArray commentedReports(String site, JsonObject user) {
        List<String> depts = s.userDepts(user, site);
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonObject r : s.reports) {
            if (!str(r, "siteId").equals(site)) continue;
            if (!depts.contains(str(r, "departmentId")) && !str(r, "userId").equals(str(user, "_id"))) continue;
            JsonObject last = null;
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement c : arr(r, "reviews")) all.add(c.getAsJsonObject());
            for (JsonElement cv : arr(r, "customValues")) {
                for (JsonElement c : arr(obj(cv.getAsJsonObject(), "questionReview"), "reviews")) all.add(c.getAsJsonObject());
            }
            for (JsonObject c : all) if (last == null || Store.timeOf(c, "time") >= Store.timeOf(last, "time")) last = c;
            if (last != null) found.add(new JsonObject[]{r, last});
        }
        found.sort((a, b) -> Long.compare(Store.timeOf(b[1], "time"), Store.timeOf(a[1], "time")));
        JsonArray out = new JsonArray();
        for (JsonObject[] f : found) {
            JsonObject o = new JsonObject();
            o.addProperty("reportId", str(f[0], "_id"));
            o.addProperty("reportRefId", str(f[0], "reportRefId"));
            o.addProperty("reportTypeId", str(f[0], "reportTypeId"));
            o.addProperty("departmentId", str(f[0], "departmentId"));
            JsonObject lu = new JsonObject();
            lu.addProperty("userId", str(f[1], "userId"));
            lu.addProperty("time", Store.iso3(Store.timeOf(f[1], "time")));
            o.add("lastUpdatedOn", lu);
            out.add(o);
        }
        return out;
    }

    private Object reviewComments(JsonObject p, JsonObject user) {
        JsonObject o = ok();
        o.add("reports", commentedReports(siteOf(p, user, s), user));
        return o;
    }

    private Object prevReport(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        String loc = str(p, "locationId");
        JsonObject best = null;
        for (JsonObject r : s.reports) {
            if (!str(r, "siteId").equals(site) || !str(r, "reportTypeId").equals(str(p, "reportTypeId"))) continue;
            if (!loc.isEmpty() && !loc.equals("null") && !str(r, "locationId").equals(loc)) continue;
            if (!str(p, "scheduleId").isEmpty() && !str(r, "scheduleId").equals(str(p, "scheduleId"))) continue;
            if (best == null || rtime(r) >= rtime(best)) best = r;
        }
        if (best == null) return fail("No previous report");
        JsonObject rep = new JsonObject();
        rep.addProperty("_id", str(best, "_id"));
        rep.addProperty("time", str(best, "time"));
        rep.add("customValues", detailValues(best));
        JsonArray one = new JsonArray();
        one.add(rep);
        JsonObject o = ok();
        o.add("report", one);
        return o;
    }

    // ---------------------------------------------------------------- drafts

    private Object saveDraft(JsonObject p, JsonObject user) {
        String id = str(p, "_id");
        JsonObject d = id.isEmpty() ? null : Store.find(s.drafts, "_id", id);
        boolean isNew = d == null;
        if (isNew) {
            d = new JsonObject();
            d.addProperty("_id", id.isEmpty() ? s.newId() : id);
            d.addProperty("reportRefId", s.newRef("D"));
            d.addProperty("createdOn", iso(now()));
            s.drafts.add(d);
        }
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            String k = e.getKey();
            if (List.of("apiKey", "_id", "appVersion", "submittedFrom", "isDraftSubmit").contains(k)) continue;
            d.add(k, e.getValue());
        }
        d.add("customValues", arr(p, "customValues"));
        d.addProperty("time", Store.normTime(str(p, "time")));
        d.addProperty("userId", str(user, "_id"));
        if (str(d, "siteId").isEmpty()) d.addProperty("siteId", siteOf(p, user, s));
        JsonObject sc = s.schedules.get(str(d, "scheduleId"));
        StringBuilder search = new StringBuilder(str(d, "reportRefId")).append(' ').append(str(sc, "name"));
        for (JsonElement cv : arr(d, "customValues")) {
            JsonElement v = cv.getAsJsonObject().get("value");
            if (v != null && v.isJsonPrimitive()) search.append(' ').append(v.getAsString());
        }
        d.addProperty("searchString", search.toString().trim());
        JsonObject o = ok("Draft saved");
        o.addProperty("message", "Draft saved");
        o.addProperty("_id", str(d, "_id"));
        return o;
    }

    private Object draftById(JsonObject p, JsonObject user) {
        JsonObject d = Store.find(s.drafts, "_id", str(p, "draftId"));
        if (d == null) return fail("Draft not found");
        JsonObject o = ok();
        JsonObject draft = d.deepCopy();
        if (obj(draft, "schemaReportType") == null) {
            JsonObject rt = Store.copy(s.reportTypes.get(str(d, "reportTypeId")));
            if (rt == null) rt = new JsonObject();
            rt.addProperty("allowEditingDrafts", bool(s.schedules.get(str(d, "scheduleId")), "allowEditingDrafts"));
            draft.add("schemaReportType", rt);
        }
        o.add("draft", draft);
        return o;
    }

    private Object discardDraft(JsonObject p, JsonObject user) {
        JsonObject d = Store.find(s.drafts, "_id", str(p, "draftId"));
        if (d == null) return fail("Draft not found");
        s.drafts.remove(d);
        JsonObject o = ok("Draft discarded");
        o.addProperty("message", "Draft discarded");
        return o;
    }

    /** DraftList: drafts of the site in the user's departments, attendance, dashboard workflows. */
    private Object draftList(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        List<String> depts = s.userDepts(user, site);
        JsonArray drafts = new JsonArray();
        for (JsonObject d : s.drafts) {
            if (!str(d, "siteId").equals(site)) continue;
            if (!depts.contains(str(d, "departmentId")) && !str(d, "userId").equals(str(user, "_id"))) continue;
            drafts.add(d);
        }
        JsonObject o = ok();
        o.add("drafts", drafts);
        o.addProperty("checklistCommentCount", String.valueOf(commentedReports(site, user).size()));
        o.add("attendance", attendance(site, user));
        if (str(p, "workflows").equals("1")) o.add("workflows", workflowsFor(site, user, str(p, "allworkflows").equals("1")));
        return o;
    }

    /** The user's attendance settings at a site, its checklists and today's check-in/out reports. */
    private JsonObject attendance(String site, JsonObject user) {
        JsonObject out = new JsonObject();
        for (JsonElement e : arr(s.seed, "attendance")) {
            JsonObject a = e.getAsJsonObject();
            if (!Store.contains(arr(a, "siteIds"), site)) continue;
            boolean mine = Store.contains(arr(a, "userIds"), str(user, "_id"));
            for (JsonElement tag : arr(user, "userTags")) mine |= Store.contains(arr(a, "usertagIds"), tag.getAsString());
            if (!mine) continue;
            out.add("settings", a);
            JsonArray checklists = new JsonArray();
            for (String key : new String[]{"checkIn", "checkOut"}) {
                for (JsonElement c : arr(a, key)) {
                    JsonObject rt = s.reportTypes.get(str(c.getAsJsonObject(), "reportTypeId"));
                    if (rt != null && !checklists.contains(rt)) checklists.add(rt);
                }
            }
            out.add("checklists", checklists);
            JsonArray ins = new JsonArray();
            JsonArray outs = new JsonArray();
            long today = Store.startOfDay(now());
            for (JsonObject r : s.reports) {
                if (!str(r, "scheduleId").equals(str(a, "_id")) || !str(r, "userId").equals(str(user, "_id"))) continue;
                if (rtime(r) < Store.addDays(today, -1)) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("time", str(r, "time"));
                entry.addProperty("reportId", str(r, "_id"));
                boolean checkout = str(r, "type").equals("2") || (!str(r, "type").equals("1") && ins.size() > outs.size());
                (checkout ? outs : ins).add(entry);
            }
            JsonArray reports = new JsonArray();
            if (ins.size() > 0 || outs.size() > 0) {
                JsonObject rep = new JsonObject();
                rep.addProperty("attShiftId", str(a, "_id"));
                rep.add("checkIn", reverse(ins));
                rep.add("checkOut", reverse(outs));
                reports.add(rep);
            }
            out.add("reports", reports);
            break;
        }
        return out;
    }

    private static JsonArray reverse(JsonArray a) {
        JsonArray out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) out.add(a.get(i));
        return out;
    }

    // ---------------------------------------------------------------- gallery, history, beat

    private static final String[] MEDIA_TYPES = {"picture", "signature", "video", "document"};

    private Object gallery(JsonObject p, JsonObject user) {
        List<String> sites = new ArrayList<>();
        for (JsonElement e : arr(p, "siteIds")) sites.add(e.getAsString());
        if (sites.isEmpty()) sites.add(siteOf(p, user, s));
        JsonArray locFilter = arr(p, "locationId");
        JsonArray rtFilter = arr(p, "reportTypeId");
        long day = Store.parseDay(str(p, "dateSelected"));
        if (day < 0) day = Store.startOfDay(now());
        long next = Store.addDays(day, 1);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject r : s.reports) {
            long t = rtime(r);
            if (!sites.contains(str(r, "siteId")) || t < day || t >= next) continue;
            if (locFilter.size() > 0 && !Store.contains(locFilter, str(r, "locationId"))) continue;
            if (rtFilter.size() > 0 && !Store.contains(rtFilter, str(r, "reportTypeId"))) continue;
            for (JsonElement e : arr(r, "customValues")) {
                JsonObject cv = e.getAsJsonObject();
                String type = str(cv, "type");
                boolean media = java.util.Arrays.asList(MEDIA_TYPES).contains(type);
                List<String[]> urls = new ArrayList<>();
                if (media) for (JsonElement v : arr(cv, "value")) if (v.isJsonPrimitive() && v.getAsString().startsWith("http")) urls.add(new String[]{v.getAsString(), "false"});
                for (JsonElement v : arr(cv, "attImage")) if (v.isJsonPrimitive() && v.getAsString().startsWith("http")) urls.add(new String[]{v.getAsString(), "true"});
                if (urls.isEmpty()) continue;
                String key = str(r, "reportTypeId") + str(cv, "_id");
                JsonObject g = groups.get(key);
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("name", str(cv, "label").isEmpty() ? str(question(str(r, "reportTypeId"), str(cv, "_id")), "label") : str(cv, "label"));
                    g.addProperty("customFieldId", str(cv, "_id"));
                    g.addProperty("reportTypeId", str(r, "reportTypeId"));
                    g.addProperty("type", type);
                    g.add("images", new JsonArray());
                    groups.put(key, g);
                }
                JsonObject fi = obj(cv, "flagInfo");
                JsonElement v0 = cv.get("value");
                String answerText = v0 != null && v0.isJsonPrimitive() && !v0.getAsString().startsWith("http") ? v0.getAsString() : "";
                for (String[] u : urls) {
                    JsonObject img = new JsonObject();
                    img.addProperty("url", u[0]);
                    img.addProperty("flag", flagged(cv, question(str(r, "reportTypeId"), str(cv, "_id"))) && !str(fi, "status").equals("2") ? "1" : "0");
                    img.addProperty("isAttachment", u[1]);
                    img.addProperty("submittedBy", str(r, "userId"));
                    img.addProperty("time", str(r, "time"));
                    img.addProperty("reportId", str(r, "_id"));
                    img.addProperty("siteId", str(r, "siteId"));
                    img.addProperty("locationId", str(r, "locationId"));
                    img.addProperty("value", answerText);
                    g.getAsJsonArray("images").add(img);
                }
            }
        }
        JsonObject o = ok();
        o.add("images", values(groups));
        return o;
    }

    private Object locationHistory(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        String locId = s.locationIdByCode(str(p, "locationCode"), site);
        boolean issues = !str(p, "type").equals("reports");
        String after = issues ? str(p, "lastIssueId") : str(p, "lastReportId");
        List<JsonObject> items = new ArrayList<>();
        if (locId != null) {
            for (JsonObject o : issues ? s.issues : s.reports) {
                if (str(o, "siteId").equals(site) && str(o, "locationId").equals(locId) && !(issues && bool(o, "isTicket"))) items.add(o);
            }
        }
        String timeKey = issues ? "createdOn" : "time";
        items.sort((a, b) -> Long.compare(Store.timeOf(b, timeKey), Store.timeOf(a, timeKey)));
        int start = 0;
        if (!after.isEmpty() && !after.equals("nil")) {
            for (int i = 0; i < items.size(); i++) if (str(items.get(i), "_id").equals(after)) start = i + 1;
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(items.size(), start + 10); i++) {
            JsonObject it = items.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("_id", str(it, "_id"));
            o.addProperty("time", str(it, timeKey));
            if (issues) {
                JsonArray cvs = new JsonArray();
                JsonObject title = new JsonObject();
                title.addProperty("_id", "issueName");
                title.addProperty("value", str(it, "title"));
                cvs.add(title);
                o.add("customValues", cvs);
                o.addProperty("issueRefId", str(it, "issueRefId"));
            } else {
                o.addProperty("scheduleId", str(it, "scheduleId"));
                o.addProperty("reportRefId", str(it, "reportRefId"));
            }
            page.add(o);
        }
        JsonObject o = ok();
        o.add("issuesFound", issues ? page : new JsonArray());
        o.add("reportsFound", issues ? new JsonArray() : page);
        return o;
    }

    static final double ALERT_METRES = 200;

    /** Distance in metres between where a report/check-in was made and its location's tag; null if unknown. */
    private double[] beatDistance(JsonObject r) {
        JsonObject loc = obj(s.locations.get(str(r, "locationId")), "loc");
        JsonObject at = obj(r, "reportLoc");
        JsonArray lc = arr(loc, "coordinates");
        JsonArray rc = arr(at, "coordinates");
        if (lc.size() < 2 || rc.size() < 2) return null;
        double lat1 = Math.toRadians(lc.get(1).getAsDouble()), lat2 = Math.toRadians(rc.get(1).getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(rc.get(0).getAsDouble() - lc.get(0).getAsDouble());
        if (rc.get(0).getAsDouble() == 0 && rc.get(1).getAsDouble() == 0) return null;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return new double[]{6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))};
    }

    /** Check-ins and reports at a location on a day, oldest first, as beat rows. */
    private JsonArray beatRows(String locId, long day) {
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> src = new ArrayList<>(s.checkins);
        src.addAll(s.reports);
        for (JsonObject r : src) {
            long t = rtime(r);
            if (str(r, "locationId").equals(locId) && t >= day && t < Store.addDays(day, 1)) rows.add(r);
        }
        rows.sort(Comparator.comparingLong(Api::rtime));
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("reportTime", Store.clock(rtime(r)));
            double[] d = beatDistance(r);
            o.addProperty("alert", d != null && d[0] > ALERT_METRES ? "1" : "0");
            o.addProperty("diff", d == null ? "" : String.format(java.util.Locale.US, "%.2f Km", d[0] / 1000));
            boolean report = !str(r, "reportTypeId").isEmpty();
            if (report) o.addProperty("reportTypeId", str(r, "reportTypeId"));
            else o.add("reportTypeId", JsonNull.INSTANCE);
            o.addProperty("reportId", str(r, "_id"));
            o.addProperty("reportName", report ? str(s.reportTypes.get(str(r, "reportTypeId")), "name") : "");
            JsonObject loc = s.locations.get(locId);
            o.add("tagLoc", loc == null ? JsonNull.INSTANCE : loc.get("loc"));
            o.add("reportLoc", r.has("reportLoc") ? r.get("reportLoc") : JsonNull.INSTANCE);
            o.addProperty("userId", str(r, "userId"));
            out.add(o);
        }
        return out;
    }

    private Object beatLocations(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        long day = Store.parseDay(str(p, "date"));
        if (day < 0) day = Store.startOfDay(now());
        JsonArray out = new JsonArray();
        for (JsonObject l : s.locations.values()) {
            if (!str(l, "siteId").equals(site) || bool(l, "isDisabled")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("nfcTag", str(l, "nfcTag"));
            o.addProperty("locationCode", str(l, "locationCode"));
            o.addProperty("address", str(l, "address"));
            o.addProperty("area", str(l, "area"));
            o.addProperty("city", str(l, "city"));
            JsonArray rows = beatRows(str(l, "_id"), day);
            o.add("report", rows);
            o.addProperty("licence", rows.size() == 0 ? "" : s.userName(str(rows.get(rows.size() - 1).getAsJsonObject(), "userId")));
            out.add(o);
        }
        if (out.size() == 0) return fail("No beat locations");
        JsonObject o = ok();
        o.add("beatLocations", out);
        return o;
    }

    private Object beats(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        String locId = s.locationIdByCode(str(p, "locationCode"), site);
        long day = Store.parseDay(str(p, "date"));
        if (day < 0) day = Store.startOfDay(now());
        if (locId == null) return fail("Location not found");
        JsonArray rows = beatRows(locId, day);
        if (rows.size() == 0) return fail("No beats for this location");
        JsonObject o = ok();
        o.add("beats", rows);
        return o;
    }

    // ---------------------------------------------------------------- issues and tickets

    static final String[] STATUS_LABELS = {"Open", "Reopened", "Completed", "Closed", "Deferred", "Duplicate"};

    private static int istatus(JsonObject i) {
        try {
            return Integer.parseInt(str(i, "status"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String statusLabel(JsonObject i) {
        if (bool(i, "rejected")) return "Rejected";
        int st = istatus(i);
        return st >= 0 && st < STATUS_LABELS.length ? STATUS_LABELS[st] : "Open";
    }

    private static boolean isOpen(JsonObject i) {
        int st = istatus(i);
        return (st == 0 || st == 1) && !bool(i, "rejected");
    }

    private static String timeline(JsonObject i) {
        long due = Store.timeOf(i, "dueDate");
        if (due < 0) return "No Due Date";
        long today = Store.startOfDay(now());
        long dueDay = Store.startOfDay(due);
        if (bool(i, "withTime") ? due < now() : dueDay < today) return "Overdue";
        if (dueDay == today) return "Due Today";
        if (dueDay == Store.addDays(today, 1)) return "Due Tomo";
        return "Due Later Date";
    }

    private JsonObject issueListItem(JsonObject i, JsonObject viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(i, "_id"));
        o.addProperty("title", str(i, "title"));
        o.addProperty("issueRefId", str(i, "issueRefId"));
        o.addProperty("timeline", timeline(i));
        o.addProperty("department", str(s.departments.get(str(i, "departmentId")), "name"));
        o.addProperty("departmentId", str(i, "departmentId"));
        o.addProperty("location", str(s.locations.get(str(i, "locationId")), "nfcTag"));
        o.addProperty("locationId", str(i, "locationId"));
        o.addProperty("assignedTo", s.userName(str(i, "assignedTo")));
        o.addProperty("assignedUserId", str(i, "assignedTo"));
        o.addProperty("raisedBy", s.userName(str(i, "raisedBy")));
        o.addProperty("priority", str(i, "priority"));
        long due = Store.timeOf(i, "dueDate");
        o.addProperty("dueDate", due < 0 ? "" : Store.day(due));
        o.addProperty("dueTime", due < 0 ? "" : Store.clock(due));
        o.addProperty("lastActivityOn", str(i, "lastActivityOn"));
        o.addProperty("createdOn", str(i, "createdOn"));
        o.addProperty("read", Store.contains(arr(i, "readBy"), str(viewer, "_id")) || str(i, "raisedBy").equals(str(viewer, "_id")) ? "1" : "0");
        o.addProperty("statusLabel", statusLabel(i));
        o.addProperty("status", String.valueOf(istatus(i)));
        o.addProperty("flagIssue", bool(i, "flagIssue") ? "true" : "false");
        return o;
    }

    private Object issueList(JsonObject p, JsonObject user, String kind) {
        String site = siteOf(p, user, s);
        String me = str(user, "_id");
        List<String> depts = s.userDepts(user, site);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject i : s.issues) {
            if (bool(i, "isTicket") || !str(i, "siteId").equals(site)) continue;
            boolean closed = istatus(i) == 3;
            boolean take;
            switch (kind) {
                case "my": take = !closed && str(i, "assignedTo").equals(me); break;
                case "dept": take = !closed && depts.contains(str(i, "departmentId")); break;
                case "raised": take = !closed && str(i, "raisedBy").equals(me); break;
                case "closed": take = closed && (str(i, "raisedBy").equals(me) || str(i, "assignedTo").equals(me)
                        || depts.contains(str(i, "departmentId")) || s.isIssuer(user, site)); break;
                default: take = !closed && str(i, "locationId").equals(str(p, "locationId"));
            }
            if (take) found.add(i);
        }
        found.sort((a, b) -> Long.compare(Store.timeOf(b, "lastActivityOn"), Store.timeOf(a, "lastActivityOn")));
        JsonArray out = new JsonArray();
        for (JsonObject i : found) out.add(issueListItem(i, user));
        JsonObject o = ok();
        o.add("issues", out);
        if (out.size() == 0) o.addProperty("msg", "No issues found");
        return o;
    }

    private Object ticketList(JsonObject p, JsonObject user, boolean closed) {
        String site = siteOf(p, user, s);
        JsonArray out = new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject i : s.issues) {
            if (!bool(i, "isTicket") || !str(i, "siteId").equals(site)) continue;
            if ((istatus(i) == 3) != closed) continue;
            if (!str(i, "raisedBy").equals(str(user, "_id")) && !str(i, "assignedTo").equals(str(user, "_id"))) continue;
            found.add(i);
        }
        found.sort((a, b) -> Long.compare(Store.timeOf(b, "createdOn"), Store.timeOf(a, "createdOn")));
        for (JsonObject i : found) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(i, "_id"));
            o.addProperty("title", str(i, "title"));
            o.addProperty("statusLabel", statusLabel(i));
            String dept = str(s.departments.get(str(i, "departmentId")), "name");
            o.addProperty("department", dept.isEmpty() ? "-" : dept);
            long t = Store.timeOf(i, "createdOn");
            o.addProperty("createdDate", Store.day(t) + " " + Store.clock(t));
            String assigned = s.userName(str(i, "assignedTo"));
            o.addProperty("assignedTo", assigned.isEmpty() ? "Not assigned" : assigned);
            out.add(o);
        }
        JsonObject o = ok();
        o.add("issues", out);
        if (out.size() == 0) o.addProperty("msg", "No tickets found");
        return o;
    }

    private JsonObject issueOf(JsonObject p) {
        JsonObject i = Store.find(s.issues, "_id", str(p, "issueId"));
        return i != null ? i : Store.find(s.issues, "issueRefId", str(p, "issueId"));
    }

    private JsonArray availStatus(JsonObject i, JsonObject viewer) {
        String me = str(viewer, "_id");
        boolean raiser = str(i, "raisedBy").equals(me) || s.isIssuer(viewer, str(i, "siteId"));
        int st = istatus(i);
        List<Integer> ids = new ArrayList<>();
        if (str(i, "assignedTo").equals(me) && isOpen(i)) ids.addAll(List.of(2, 4, 5));
        if (raiser) {
            if (st == 3) ids.add(1);
            else if (st == 2 || st == 4 || st == 5) ids.addAll(List.of(3, 1));
            else if (!ids.contains(3)) ids.add(3);
        }
        JsonArray out = new JsonArray();
        for (int id : ids) {
            JsonObject o = new JsonObject();
            o.addProperty("statusId", String.valueOf(id));
            o.addProperty("statusName", STATUS_LABELS[id]);
            o.addProperty("comment", "Marked as " + STATUS_LABELS[id]);
            out.add(o);
        }
        return out;
    }

    private Object issueDetail(JsonObject p, JsonObject user) {
        JsonObject i = issueOf(p);
        String site = str(p, "siteId");
        if (i == null || (!site.isEmpty() && !str(i, "siteId").equals(site))) return fail("Issue does not belong to this site");
        String me = str(user, "_id");
        JsonObject o = new JsonObject();
        o.addProperty("_id", str(i, "_id"));
        o.addProperty("issueName", str(i, "title"));
        o.addProperty("issueRefId", str(i, "issueRefId"));
        long due = Store.timeOf(i, "dueDate");
        o.addProperty("duedate", due < 0 ? "" : Store.day(due) + (bool(i, "withTime") ? " " + Store.clock(due) : ""));
        o.addProperty("status", String.valueOf(istatus(i)));
        o.addProperty("statusLabel", statusLabel(i));
        o.add("availStatus", availStatus(i, user));
        if (!str(i, "assignedTo").isEmpty()) {
            JsonObject a = new JsonObject();
            a.addProperty("_id", str(i, "assignedTo"));
            a.addProperty("name", s.userName(str(i, "assignedTo")));
            o.add("assigned", a);
        }
        o.addProperty("sameDepartment", s.userDepts(user, str(i, "siteId")).contains(str(i, "departmentId")) ? "true" : "false");
        o.addProperty("isAccepted", bool(i, "isAccepted"));
        o.addProperty("raisedBy", str(i, "raisedBy"));
        JsonObject rej = new JsonObject();
        rej.addProperty("comment", "Rejected");
        o.add("rejectStatus", rej);
        if (!str(i, "departmentId").isEmpty()) o.add("department", deptRef(str(i, "departmentId")));
        o.add("locationId", locationRef(str(i, "locationId")));
        o.add("customValues", arr(i, "customValues"));
        boolean canEdit = istatus(i) != 3 || str(i, "raisedBy").equals(me) || s.isIssuer(user, str(i, "siteId"));
        o.addProperty("allowModification", canEdit ? "true" : "false");
        o.addProperty("lockedDueDate", bool(i, "lockedDueDate"));
        o.add("reviews", displayComments(arr(i, "comments"), user));
        JsonObject out = ok();
        JsonArray one = new JsonArray();
        one.add(o);
        out.add("reports", one);
        return out;
    }

    private void issueLog(JsonObject i, JsonObject user, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("_id", s.newId());
        c.addProperty("userId", str(user, "_id"));
        c.addProperty("comment", text);
        c.addProperty("time", iso(now()));
        if (!i.has("comments")) i.add("comments", new JsonArray());
        i.getAsJsonArray("comments").add(c);
        i.addProperty("lastActivityOn", str(c, "time"));
    }

    private Object changeStatus(JsonObject p, JsonObject user) {
        JsonObject i = issueOf(p);
        if (i == null) return fail("Issue not found");
        String note = str(p, "comment");
        String other = str(p, "othercomment").trim();
        if (bool(p, "rejected")) {
            i.addProperty("rejected", true);
            i.addProperty("status", 1);
            i.addProperty("isAccepted", false);
            i.addProperty("assignedTo", "");
            issueLog(i, user, "Rejected" + (other.isEmpty() ? "" : ": " + other));
            return ok("Status changed to Rejected");
        }
        int st;
        try {
            st = Integer.parseInt(str(p, "status"));
        } catch (NumberFormatException e) {
            return fail("Invalid status");
        }
        if (st < 0 || st >= STATUS_LABELS.length) return fail("Invalid status");
        if ((st == 3 || st == 5) && other.isEmpty() && note.isEmpty()) return fail("Comment is required");
        i.addProperty("status", st);
        i.addProperty("rejected", false);
        if (st == 1) i.addProperty("isAccepted", false);
        if (st == 3) i.addProperty("closedOn", iso(now()));
        issueLog(i, user, "Status changed to " + STATUS_LABELS[st] + (other.isEmpty() ? "" : ": " + other));
        return ok("Status changed to " + STATUS_LABELS[st]);
    }

    private Object acceptIssue(JsonObject p, JsonObject user) {
        JsonObject i = issueOf(p);
        if (i == null) return fail("Issue not found");
        if (!str(i, "assignedTo").equals(str(user, "_id"))) return fail("Only the assignee can accept");
        i.addProperty("isAccepted", true);
        issueLog(i, user, "Accepted");
        return ok("Issue accepted");
    }

    private Object assignIssue(JsonObject p, JsonObject user) {
        JsonObject i = issueOf(p);
        if (i == null) return fail("Issue not found");
        String dept = str(p, "departmentId");
        if (!dept.isEmpty()) {
            if (!s.departments.containsKey(dept)) return fail("Department not found");
            i.addProperty("departmentId", dept);
        }
        String to = str(p, "assignedTo");
        if (!to.isEmpty() && !s.users.containsKey(to)) return fail("User not found");
        i.addProperty("assignedTo", to);
        i.addProperty("isAccepted", false);
        i.addProperty("rejected", false);
        String who = to.isEmpty() ? str(s.departments.get(str(i, "departmentId")), "name") : s.userName(to);
        issueLog(i, user, "Assigned to " + who);
        return ok("Assigned to " + who);
    }

    private Object changeDueDate(JsonObject p, JsonObject user) {
        JsonObject i = issueOf(p);
        if (i == null) return fail("Issue not found");
        if (bool(i, "lockedDueDate")) return fail("Due date is locked");
        long t = Store.parseTime(str(p, "dueDate"));
        if (t < 0) return fail("Invalid due date");
        boolean withTime = bool(p, "withTime");
        i.addProperty("dueDate", iso(withTime ? t : Store.startOfDay(t)));
        i.addProperty("withTime", withTime);
        issueLog(i, user, "Due date changed to " + Store.day(t));
        return ok("Due date changed");
    }

    private Object dashboardCounts(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        String me = str(user, "_id");
        int overdue = 0, today = 0, tomorrow = 0, pending = 0, raisedToday = 0;
        long day = Store.startOfDay(now());
        for (JsonObject i : s.issues) {
            if (bool(i, "isTicket") || !str(i, "siteId").equals(site)) continue;
            if (isOpen(i) && str(i, "assignedTo").equals(me)) {
                String tl = timeline(i);
                if (tl.equals("Overdue")) overdue++;
                else if (tl.equals("Due Today")) today++;
                else if (tl.equals("Due Tomo")) tomorrow++;
            }
            int st = istatus(i);
            if ((st == 2 || st == 4 || st == 5) && str(i, "raisedBy").equals(me)) pending++;
            if (Store.timeOf(i, "createdOn") >= day) raisedToday++;
        }
        JsonObject o = ok();
        o.addProperty("overDue", String.valueOf(overdue));
        o.addProperty("dueToday", String.valueOf(today));
        o.addProperty("dueTomo", String.valueOf(tomorrow));
        o.addProperty("pendingClosure", String.valueOf(pending));
        o.addProperty("raisedToday", String.valueOf(raisedToday));
        return o;
    }

    private Object multiSiteIssueData(JsonObject p, JsonObject user) {
        JsonArray out = new JsonArray();
        for (String site : s.userSites(user)) {
            int open = 0, closed = 0, dup = 0, rejected = 0, completed = 0;
            for (JsonObject i : s.issues) {
                if (bool(i, "isTicket") || !str(i, "siteId").equals(site)) continue;
                int st = istatus(i);
                if (bool(i, "rejected")) rejected++;
                else if (st == 0 || st == 1) open++;
                else if (st == 2) completed++;
                else if (st == 3) closed++;
                else if (st == 5) dup++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("_id", site);
            o.addProperty("name", str(s.sites.get(site), "name"));
            o.addProperty("openIssues", String.valueOf(open));
            o.addProperty("closedIssues", String.valueOf(closed));
            o.addProperty("duplicateIssues", String.valueOf(dup));
            o.addProperty("rejectedIssues", String.valueOf(rejected));
            o.addProperty("completedIssues", String.valueOf(completed));
            out.add(o);
        }
        JsonObject o = ok();
        o.add("sites", out);
        return o;
    }

    // ---------------------------------------------------------------- messages (tasks, questions, approvals)

    private JsonObject messageOf(String id) {
        JsonObject m = Store.find(s.messages, "_id", id);
        return m != null ? m : Store.find(s.messages, "uid", id);
    }

    private static JsonObject recipient(JsonObject m, String userId) {
        for (JsonElement e : arr(m, "users")) if (str(e.getAsJsonObject(), "_id").equals(userId)) return e.getAsJsonObject();
        return null;
    }

    private static boolean involved(JsonObject m, String userId) {
        if (str(m, "createdBy").equals(userId) || recipient(m, userId) != null) return true;
        for (JsonElement e : arr(m, "ccTo")) if (str(e.getAsJsonObject(), "_id").equals(userId)) return true;
        return false;
    }

    private JsonObject messageOut(JsonObject m, JsonObject viewer) {
        JsonObject o = m.deepCopy();
        o.remove("archivedBy");
        o.remove("responses");
        o.addProperty("archived", Store.contains(arr(m, "archivedBy"), str(viewer, "_id")) ? "true" : "false");
        int answered = 0;
        for (JsonElement e : arr(m, "users")) if (bool(obj(e.getAsJsonObject(), "answered"), "status")) answered++;
        o.addProperty("answeredBy", String.valueOf(answered));
        return o;
    }

    private Object messagesList(JsonObject p, JsonObject user) {
        String me = str(user, "_id");
        boolean archived = bool(p, "archived");
        JsonArray out = new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : s.messages) {
            if (!involved(m, me)) continue;
            if (Store.contains(arr(m, "archivedBy"), me) != archived) continue;
            found.add(m);
        }
        found.sort((a, b) -> Long.compare(Store.timeOf(b, "updatedOn"), Store.timeOf(a, "updatedOn")));
        for (JsonObject m : found) out.add(messageOut(m, user));
        JsonObject o = ok();
        o.add("list", out);
        return o;
    }

    private Object archiveMessages(JsonObject p, JsonObject user) {
        int n = 0;
        for (JsonElement id : arr(p, "messageId")) {
            JsonObject m = messageOf(id.getAsString());
            if (m == null || !involved(m, str(user, "_id"))) continue;
            if (!m.has("archivedBy")) m.add("archivedBy", new JsonArray());
            if (!Store.contains(arr(m, "archivedBy"), str(user, "_id"))) m.getAsJsonArray("archivedBy").add(str(user, "_id"));
            n++;
        }
        return n == 0 ? fail("No messages archived") : ok(n + " archived");
    }

    private JsonArray responsesOf(JsonObject m) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(m, "responses")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.remove("uid");
            out.add(r);
        }
        return out;
    }

    private Object responses(JsonObject p, JsonObject user) {
        JsonObject m = messageOf(str(p, "messageId"));
        if (m == null) return fail("Message not found");
        JsonObject msg = new JsonObject();
        msg.addProperty("_id", str(m, "_id"));
        msg.add("users", arr(m, "users"));
        msg.add("ccTo", arr(m, "ccTo"));
        msg.add("responses", responsesOf(m));
        JsonObject o = ok();
        o.add("message", msg);
        o.add("responses", responsesOf(m));
        return o;
    }

    private Object excelResponses(JsonObject p, JsonObject user) {
        JsonObject m = messageOf(str(p, "messageId"));
        if (m == null) return fail("Message not found");
        StringBuilder csv = new StringBuilder("User,Delivered,Read,Answered,Response,Time\n");
        for (JsonElement e : arr(m, "users")) {
            JsonObject u = e.getAsJsonObject();
            String answer = "", time = "";
            for (JsonElement r : arr(m, "responses")) {
                JsonObject ro = r.getAsJsonObject();
                if (str(ro, "userId").equals(str(u, "_id")) && str(ro, "type").equals("answer")) {
                    answer = str(obj(ro, "response"), "values");
                    time = str(ro, "time");
                }
            }
            csv.append(csvCell(s.userName(str(u, "_id")))).append(',')
                    .append(str(obj(u, "delivered"), "status")).append(',')
                    .append(str(obj(u, "read"), "status")).append(',')
                    .append(str(obj(u, "answered"), "status")).append(',')
                    .append(csvCell(answer)).append(',').append(time).append('\n');
        }
        String name = "responses-" + str(m, "_id") + ".csv";
        s.blobs.put(name, csv.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject o = ok();
        o.addProperty("excelResponselink", s.blobUrl(name));
        return o;
    }

    private static String csvCell(String v) {
        return "\"" + v.replace("\"", "\"\"") + "\"";
    }

    /** sendresponse: an answer, comment or feedback on a message. */
    private Object messageRespond(JsonObject p, JsonObject user) {
        JsonObject m = messageOf(str(p, "messageId"));
        if (m == null) return fail("Message not found");
        if (!m.has("responses")) m.add("responses", new JsonArray());
        String uid = str(p, "uid");
        JsonObject r = uid.isEmpty() ? null : Store.find(listOf(m.getAsJsonArray("responses")), "uid", uid);
        if (r == null) {
            r = new JsonObject();
            r.addProperty("_id", s.newId());
            r.addProperty("uid", uid);
            r.addProperty("messageId", str(m, "_id"));
            r.addProperty("userId", str(user, "_id"));
            r.addProperty("type", str(p, "type").isEmpty() ? "answer" : str(p, "type"));
            JsonObject resp = obj(p, "response");
            r.add("response", resp == null ? new JsonObject() : resp);
            if (obj(p, "checklistData") != null) r.add("checklistData", obj(p, "checklistData"));
            r.addProperty("time", Store.normTime(str(p, "time")));
            r.addProperty("isDeleted", "false");
            m.getAsJsonArray("responses").add(r);
            m.addProperty("updatedOn", str(r, "time"));
            JsonObject me = recipient(m, str(user, "_id"));
            if (me != null && str(r, "type").equals("answer")) me.add("answered", receipt("true", str(r, "time")));
        }
        JsonObject o = ok();
        o.addProperty("uid", uid);
        JsonObject result = new JsonObject();
        result.addProperty("_id", str(r, "_id"));
        result.addProperty("time", str(r, "time"));
        result.add("response", r.get("response"));
        o.add("result", result);
        return o;
    }

    private static List<JsonObject> listOf(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject receipt(String status, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("time", time);
        return o;
    }

    private Object deleteResponse(JsonObject p, JsonObject user) {
        JsonObject m = messageOf(str(p, "messageId"));
        JsonObject r = m == null ? null : Store.find(listOf(arr(m, "responses")), "_id", str(p, "responseId"));
        if (r == null) return fail("Response not found");
        if (!str(r, "userId").equals(str(user, "_id"))) return fail("Not your response");
        r.addProperty("isDeleted", "true");
        r.addProperty("type", "delete");
        r.addProperty("deletedOn", Store.normTime(str(p, "time")));
        return ok("Response deleted");
    }

    private Object newMessage(JsonObject p, JsonObject user) {
        JsonObject seen = seenUid(s.messages, p);
        if (seen != null) return withId(ok(), str(seen, "_id"), str(p, "uid"));
        String time = Store.normTime(str(p, "time"));
        JsonObject m = new JsonObject();
        m.addProperty("_id", s.newId());
        m.addProperty("uid", str(p, "uid"));
        m.addProperty("createdBy", str(user, "_id"));
        m.addProperty("type", str(p, "type"));
        m.add("questions", arr(p, "questions"));
        m.add("attachment", arr(p, "attachment"));
        JsonArray users = new JsonArray();
        for (JsonElement id : arr(p, "users")) {
            JsonObject u = new JsonObject();
            u.addProperty("_id", id.getAsString());
            u.add("delivered", receipt("false", ""));
            u.add("read", receipt("false", ""));
            u.add("answered", receipt("false", ""));
            users.add(u);
        }
        m.add("users", users);
        JsonArray cc = new JsonArray();
        for (JsonElement id : arr(p, "ccTo")) {
            JsonObject c = new JsonObject();
            c.addProperty("_id", id.getAsString());
            cc.add(c);
        }
        m.add("ccTo", cc);
        long exp = Store.parseTime(str(p, "expiry"));
        m.addProperty("expiry", exp < 0 ? "" : iso(exp));
        m.addProperty("time", time);
        m.addProperty("updatedOn", time);
        m.addProperty("responsePrivate", bool(p, "responsePrivate") ? "true" : "false");
        m.addProperty("groupId", str(p, "groupId"));
        m.addProperty("receiverId", str(p, "receiverId"));
        m.add("departments", new JsonArray());
        JsonArray sites = new JsonArray();
        sites.add(siteOf(p, user, s));
        m.add("sites", sites);
        m.addProperty("refId", s.newRef("M"));
        m.add("archivedBy", new JsonArray());
        m.add("responses", new JsonArray());
        s.messages.add(m);
        return withId(ok("Message created"), str(m, "_id"), str(p, "uid"));
    }

    private Object messageStatus(JsonObject p, JsonObject user) {
        JsonObject m = messageOf(str(p, "messageId"));
        if (m == null) return fail("Message not found");
        String userId = str(p, "userId").isEmpty() ? str(user, "_id") : str(p, "userId");
        JsonObject r = recipient(m, userId);
        if (r == null) return fail("Not a recipient");
        String time = Store.normTime(str(p, "time"));
        if (bool(p, "delivered") && !bool(obj(r, "delivered"), "status")) r.add("delivered", receipt("true", time));
        if (bool(p, "read") && !bool(obj(r, "read"), "status")) {
            r.add("read", receipt("true", time));
            if (!bool(obj(r, "delivered"), "status")) r.add("delivered", receipt("true", time));
        }
        return ok("Status updated");
    }

    // ---------------------------------------------------------------- chats and groups

    private JsonObject groupOf(String id) {
        return Store.find(s.groups, "_id", id);
    }

    private static boolean member(JsonObject g, String userId) {
        return Store.contains(arr(g, "users"), userId) || str(g, "createdBy").equals(userId);
    }

    private JsonObject directChat(String a, String b, boolean create) {
        for (JsonObject g : s.groups) {
            if (bool(g, "isGroup")) continue;
            String x = str(g, "createdBy"), y = str(g, "receiverId");
            if ((x.equals(a) && y.equals(b)) || (x.equals(b) && y.equals(a))) return g;
        }
        if (!create) return null;
        JsonObject g = new JsonObject();
        g.addProperty("_id", s.newId());
        g.addProperty("isGroup", false);
        g.addProperty("createdBy", a);
        g.addProperty("receiverId", b);
        g.addProperty("name", "");
        JsonArray users = new JsonArray();
        users.add(a);
        users.add(b);
        g.add("users", users);
        g.addProperty("createdOn", iso(now()));
        g.addProperty("updatedOn", iso(now()));
        s.groups.add(g);
        return g;
    }

    private JsonObject groupOut(JsonObject g) {
        JsonObject o = g.deepCopy();
        o.remove("uid");
        // A group's users are its members besides its creator; the app adds the creator itself.
        if (bool(g, "isGroup")) o.getAsJsonArray("users").remove(new JsonPrimitive(str(g, "createdBy")));
        if (!o.has("lastResponse")) o.add("lastResponse", JsonNull.INSTANCE);
        return o;
    }

    private Object groupList(JsonObject p, JsonObject user) {
        String me = str(user, "_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : s.groups) if (member(g, me) || str(g, "receiverId").equals(me)) found.add(g);
        found.sort((a, b) -> Long.compare(Store.timeOf(b, "updatedOn"), Store.timeOf(a, "updatedOn")));
        JsonArray out = new JsonArray();
        for (JsonObject g : found) out.add(groupOut(g));
        JsonObject o = ok();
        o.add("list", out);
        return o;
    }

    private JsonObject chatOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("uid");
        o.addProperty("isGroup", !str(c, "groupId").isEmpty());
        return o;
    }

    private Object chatList(JsonObject p, JsonObject user) {
        String me = str(user, "_id");
        String groupId = str(p, "groupId");
        JsonArray out = new JsonArray();
        if (!groupId.isEmpty()) {
            JsonObject g = groupOf(groupId);
            if (g == null || !member(g, me)) return fail("Group not found");
            for (JsonObject c : s.chats) if (str(c, "groupId").equals(groupId)) out.add(chatOut(c));
        } else {
            String other = str(p, "receiverId");
            for (JsonObject c : s.chats) {
                if (!str(c, "groupId").isEmpty()) continue;
                String from = str(c, "userId"), to = str(c, "receiverId");
                if ((from.equals(me) && to.equals(other)) || (from.equals(other) && to.equals(me))) out.add(chatOut(c));
            }
        }
        JsonObject o = ok();
        o.add("responses", out);
        return o;
    }

    /** groupchatrespond: a chat message to a group or one user. */
    private Object chatSend(JsonObject p, JsonObject user) {
        JsonObject c = seenUid(s.chats, p);
        if (c == null) {
            String me = str(user, "_id");
            String groupId = str(p, "groupId");
            JsonObject g;
            if (!groupId.isEmpty()) {
                g = groupOf(groupId);
                if (g == null || !member(g, me)) return fail("Group not found");
            } else {
                if (!s.users.containsKey(str(p, "receiverId"))) return fail("Receiver not found");
                g = directChat(me, str(p, "receiverId"), true);
            }
            JsonArray response = new JsonArray();
            JsonObject r = obj(p, "response");
            if (r != null) response.add(r);
            else for (JsonElement e : arr(p, "response")) response.add(e);
            c = new JsonObject();
            c.addProperty("_id", s.newId());
            c.addProperty("uid", str(p, "uid"));
            c.addProperty("groupId", groupId);
            c.addProperty("receiverId", groupId.isEmpty() ? str(p, "receiverId") : "");
            c.addProperty("userId", me);
            c.addProperty("type", str(p, "type").isEmpty() ? "comments" : str(p, "type"));
            c.add("response", response);
            c.addProperty("time", Store.normTime(str(p, "time")));
            c.addProperty("isDeleted", "false");
            c.addProperty("logType", "");
            s.chats.add(c);
            JsonObject last = new JsonObject();
            last.addProperty("receiverId", str(c, "receiverId"));
            last.addProperty("userId", me);
            last.add("response", response);
            last.addProperty("time", str(c, "time"));
            g.add("lastResponse", last);
            g.addProperty("updatedOn", str(c, "time"));
        }
        JsonObject o = ok();
        o.addProperty("uid", str(p, "uid"));
        JsonObject result = new JsonObject();
        result.addProperty("_id", str(c, "_id"));
        result.addProperty("time", str(c, "time"));
        o.add("result", result);
        return o;
    }

    private Object deleteChat(JsonObject p, JsonObject user) {
        JsonObject c = Store.find(s.chats, "_id", str(p, "groupChatResponseId"));
        if (c == null) return fail("Chat not found");
        if (!str(c, "userId").equals(str(user, "_id"))) return fail("Not your message");
        c.addProperty("isDeleted", "true");
        c.addProperty("type", "delete");
        c.addProperty("deletedOn", Store.normTime(str(p, "time")));
        return ok("Message deleted");
    }

    private Object createGroup(JsonObject p, JsonObject user) {
        JsonObject seen = seenUid(s.groups, p);
        if (seen != null) return withId(ok(), str(seen, "_id"), str(p, "uid"));
        if (str(p, "name").trim().isEmpty()) return fail("Group name is required");
        JsonObject g = new JsonObject();
        g.addProperty("_id", s.newId());
        g.addProperty("uid", str(p, "uid"));
        g.addProperty("name", str(p, "name").trim());
        g.addProperty("isGroup", true);
        g.addProperty("createdBy", str(user, "_id"));
        JsonArray users = new JsonArray();
        for (JsonElement e : arr(p, "users")) if (!Store.contains(users, e.getAsString())) users.add(e.getAsString());
        if (!Store.contains(users, str(user, "_id"))) users.add(str(user, "_id"));
        g.add("users", users);
        String created = Store.normTime(str(p, "createdOn"));
        g.addProperty("createdOn", created);
        g.addProperty("updatedOn", created);
        s.groups.add(g);
        return withId(ok("Group created"), str(g, "_id"), str(p, "uid"));
    }

    private Object deleteGroup(JsonObject p, JsonObject user) {
        JsonObject g = groupOf(str(p, "groupId"));
        if (g == null) return fail("Group not found");
        if (!str(g, "createdBy").equals(str(user, "_id"))) return fail("Only the group creator can delete the group");
        s.groups.remove(g);
        s.chats.removeIf(c -> str(c, "groupId").equals(str(g, "_id")));
        return ok("Group deleted");
    }

    private Object editGroup(JsonObject p, JsonObject user) {
        JsonObject g = groupOf(str(p, "groupId"));
        if (g == null || !member(g, str(user, "_id"))) return fail("Group not found");
        String name = str(p, "name").trim();
        if (p.has("name") && name.isEmpty()) return fail("Group name is required");
        if (!name.isEmpty()) g.addProperty("name", name);
        for (JsonElement e : arr(p, "users")) {
            if (s.users.containsKey(e.getAsString()) && !Store.contains(arr(g, "users"), e.getAsString())) g.getAsJsonArray("users").add(e.getAsString());
        }
        g.addProperty("updatedOn", iso(now()));
        return ok("Group updated");
    }

    private Object removeFromGroup(JsonObject p, JsonObject user) {
        JsonObject g = groupOf(str(p, "groupId"));
        if (g == null || !member(g, str(user, "_id"))) return fail("Group not found");
        String who = str(p, "userId");
        JsonArray kept = new JsonArray();
        for (JsonElement e : arr(g, "users")) if (!e.getAsString().equals(who)) kept.add(e);
        if (kept.size() == arr(g, "users").size()) return fail("User is not in the group");
        g.add("users", kept);
        g.addProperty("updatedOn", iso(now()));
        return ok("User removed");
    }

    // ---------------------------------------------------------------- documents

    private boolean docVisible(JsonObject d, JsonObject user, String site) {
        JsonArray depts = arr(d, "departments");
        if (depts.size() == 0) return true;
        for (String dept : s.userDepts(user, site)) if (Store.contains(depts, dept)) return true;
        return false;
    }

    private static JsonObject docOut(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("views");
        o.addProperty("id", str(d, "_id"));
        return o;
    }

    private Object documentsList(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        JsonArray docs = new JsonArray();
        for (JsonObject d : s.documents.values()) if (docVisible(d, user, site)) docs.add(docOut(d));
        JsonObject o = ok();
        o.add("sections", arr(s.seed, "sections"));
        o.add("documents", docs);
        return o;
    }

    private Object viewedDocument(JsonObject p, JsonObject user) {
        JsonObject d = s.documents.get(str(p, "documentId"));
        if (d == null) return fail("Document not found");
        JsonObject v = obj(d, "currentVersion");
        if (!Store.contains(arr(v, "viewedBy"), str(user, "_id"))) v.getAsJsonArray("viewedBy").add(str(user, "_id"));
        JsonObject view = new JsonObject();
        view.addProperty("userId", str(user, "_id"));
        view.addProperty("versionId", str(p, "versionId"));
        view.addProperty("duration", str(p, "duration"));
        view.addProperty("time", Store.normTime(str(p, "time")));
        if (!d.has("views")) d.add("views", new JsonArray());
        d.getAsJsonArray("views").add(view);
        JsonObject o = ok();
        o.add("document", docOut(d));
        return o;
    }

    private Object attemptQuiz(JsonObject p, JsonObject user) {
        JsonObject d = s.documents.get(str(p, "documentId"));
        if (d == null || str(d, "quizReportTypeId").isEmpty()) return fail("Quiz not found");
        if (!str(d, "expiryTime").isEmpty()) {
            // expiryTime counts minutes from the later of the document's and the user's creation.
            long from = Math.max(Store.timeOf(d, "createdOn"), Store.timeOf(user, "createdOn"));
            if (from >= 0 && from + Long.parseLong(str(d, "expiryTime")) * 60000L < now()) return fail("Quiz has expired");
        }
        String version = str(p, "versionId").isEmpty() ? str(obj(d, "currentVersion"), "_id") : str(p, "versionId");
        int used = 0;
        for (JsonElement e : arr(d, "attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "userId").equals(str(user, "_id")) && str(a, "versionId").equals(version)) used++;
        }
        String max = str(d, "quizNoOfAttempts");
        if (!max.isEmpty() && used >= Integer.parseInt(max)) return fail("No attempts left for this quiz");
        JsonObject a = new JsonObject();
        a.addProperty("_id", s.newId());
        a.addProperty("userId", str(user, "_id"));
        a.addProperty("versionId", version);
        a.addProperty("time", Store.normTime(str(p, "time")));
        if (!d.has("attempts")) d.add("attempts", new JsonArray());
        d.getAsJsonArray("attempts").add(a);
        s.quizAttempts.add(a);
        JsonObject o = ok();
        JsonObject attempt = new JsonObject();
        attempt.addProperty("_id", str(a, "_id"));
        o.add("attempt", attempt);
        return o;
    }

    // ---------------------------------------------------------------- stocks (form bodies)

    private JsonObject stockEntry(String itemId, String locationId) {
        for (JsonObject e : s.stockItems.values()) {
            if (str(e, "itemId").equals(itemId) && str(e, "locationId").equals(locationId)) return e;
        }
        return null;
    }

    private Object stockItems(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        String loc = str(p, "locationId");
        JsonArray items = new JsonArray();
        for (JsonObject e : s.stockItems.values()) {
            if (!str(e, "locationId").equals(loc) || !Store.contains(arr(e, "siteId"), site)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"barcode", "categoryId", "itemId", "locationId", "name", "shortcode", "unit"}) o.addProperty(k, str(e, k));
            o.addProperty("inventory", e.get("inventory").getAsInt());
            o.add("siteId", arr(e, "siteId"));
            o.add("userTags", arr(e, "userTags"));
            o.addProperty("quantity", 0);
            o.addProperty("count", 0);
            o.addProperty("comments", "");
            o.add("imageAttachment", new JsonObject());
            items.add(o);
        }
        JsonArray cats = new JsonArray();
        for (JsonElement c : arr(s.seed, "stockCategories")) if (c.getAsJsonObject().get("disabled").getAsInt() == 0) cats.add(c);
        JsonObject o = ok();
        o.addProperty("msg", items.size() == 0 ? "No items at this location" : "");
        o.add("categories", cats);
        o.add("items", items);
        return o;
    }

    private Object stockMovement(JsonObject p, JsonObject user) {
        String loc = str(p, "locationId");
        boolean inward = str(p, "movementType").equals("1");
        if (!inward && !str(p, "movementType").equals("2")) return fail("Invalid movement type");
        JsonArray items = arr(p, "items");
        if (items.size() == 0) return fail("No items");
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            JsonObject entry = stockEntry(str(it, "itemId"), loc);
            if (entry == null) return fail("Item not found at this location");
            int qty;
            try {
                qty = Integer.parseInt(str(it, "quantity"));
            } catch (NumberFormatException ex) {
                return fail("Invalid quantity");
            }
            if (qty <= 0) return fail("Invalid quantity for " + str(entry, "name"));
            if (!inward && qty > entry.get("inventory").getAsInt()) return fail("Not enough " + str(entry, "name") + " in stock");
        }
        JsonArray moved = new JsonArray();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            JsonObject entry = stockEntry(str(it, "itemId"), loc);
            int qty = Integer.parseInt(str(it, "quantity"));
            entry.addProperty("inventory", entry.get("inventory").getAsInt() + (inward ? qty : -qty));
            JsonObject m = it.deepCopy();
            m.addProperty("_id", s.newId());
            moved.add(m);
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("_id", s.newId());
        doc.addProperty("userId", str(user, "_id"));
        doc.addProperty("siteId", siteOf(p, user, s));
        doc.addProperty("locationId", loc);
        doc.addProperty("movementType", inward ? 1 : 2);
        doc.addProperty("time", Store.normTime(str(p, "time")));
        doc.add("items", moved);
        s.stockMoves.add(doc);
        JsonObject o = ok((inward ? "Inward" : "Outward") + " recorded");
        o.addProperty("uid", str(doc, "_id"));
        return o;
    }

    // ---------------------------------------------------------------- workflows

    private JsonObject wfOf(JsonObject p) {
        String id = str(p, "_id").isEmpty() ? str(p, "workflowId") : str(p, "_id");
        JsonObject w = Store.find(s.workflows, "_id", id);
        if (w == null && !str(p, "refId").isEmpty()) w = Store.find(s.workflows, "refId", str(p, "refId"));
        return w;
    }

    private static int stepIndex(JsonObject def, String stepId) {
        JsonArray steps = arr(def, "steps");
        for (int i = 0; i < steps.size(); i++) if (str(steps.get(i).getAsJsonObject(), "_id").equals(stepId)) return i;
        return -1;
    }

    private JsonObject stepInfo(JsonObject def, int idx, String deptId, String userId, String fromStepId, String status) {
        JsonObject step = arr(def, "steps").get(idx).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("_id", s.newId());
        o.addProperty("stepId", str(step, "_id"));
        o.addProperty("stepName", str(step, "stepName"));
        o.addProperty("departmentId", deptId);
        if (!userId.isEmpty()) o.addProperty("userId", userId);
        o.addProperty("status", status);
        o.addProperty("assingedOn", Store.iso3(now()));
        if (fromStepId != null) o.addProperty("fromStepId", fromStepId);
        o.add("accessTo", step.get("accessTo"));
        return o;
    }

    private static void setAt(JsonArray a, int idx, JsonElement v) {
        while (a.size() < idx) a.add(JsonNull.INSTANCE);
        if (a.size() == idx) a.add(v);
        else a.set(idx, v);
    }

    private static JsonArray truncate(JsonArray a, int size) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(size, a.size()); i++) out.add(a.get(i));
        return out;
    }

    private JsonObject wfOut(JsonObject w, boolean withStructure) {
        JsonObject o = w.deepCopy();
        o.addProperty("id", str(w, "_id"));
        o.remove("uid");
        if (withStructure) o.add("structure", s.workflowDefs.get(str(w, "structureId")));
        return o;
    }

    private JsonArray workflowsFor(String site, JsonObject user, boolean all) {
        String me = str(user, "_id");
        List<String> depts = s.userDepts(user, site);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject w : s.workflows) {
            if (!str(w, "siteId").equals(site)) continue;
            if (!all) {
                JsonObject a = obj(w, "activeStep");
                boolean mine = str(a, "userId").equals(me) || (str(a, "userId").isEmpty() && depts.contains(str(a, "departmentId")));
                if (!str(w, "status").equals("1") || !mine) continue;
            }
            found.add(w);
        }
        found.sort((a, b) -> Long.compare(Store.timeOf(b, "lastUpdatedOn"), Store.timeOf(a, "lastUpdatedOn")));
        JsonArray out = new JsonArray();
        for (JsonObject w : found) out.add(wfOut(w, false));
        return out;
    }

    private Object workflowList(JsonObject p, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("workflows", workflowsFor(siteOf(p, user, s), user, !str(p, "allworkflows").equals("0")));
        return o;
    }

    private JsonObject wfReply(JsonObject w) {
        JsonObject o = ok();
        o.add("workflow", wfOut(w, true));
        return o;
    }

    private Object workflowDetail(JsonObject p, JsonObject user) {
        JsonObject w = wfOf(p);
        if (w == null) return fail("Invalid Workflow Reference ID");
        return wfReply(w);
    }

    private Object workflowPrevious(JsonObject p, JsonObject user) {
        String site = siteOf(p, user, s);
        JsonObject best = null;
        for (JsonObject w : s.workflows) {
            if (!str(w, "structureId").equals(str(p, "structureId")) || !str(w, "siteId").equals(site)) continue;
            if (arr(w, "steps_progressed").size() == 0) continue;
            if (best == null || Store.timeOf(w, "lastUpdatedOn") >= Store.timeOf(best, "lastUpdatedOn")) best = w;
        }
        if (best == null) return fail("No previous workflow");
        return wfReply(best);
    }

    private void wfTouch(JsonObject w, JsonObject user, String action) {
        String time = Store.iso3(now());
        w.addProperty("lastUpdatedOn", time);
        JsonObject log = new JsonObject();
        log.addProperty("userId", str(user, "_id"));
        log.addProperty("action", action);
        log.addProperty("time", time);
        w.getAsJsonArray("logs").add(log);
        if (!Store.contains(arr(obj(w, "accessTo"), "users"), str(user, "_id"))) obj(w, "accessTo").getAsJsonArray("users").add(str(user, "_id"));
    }

    private Object workflowSubmit(JsonObject p, JsonObject user) {
        String me = str(user, "_id");
        JsonObject w = str(p, "_id").isEmpty() ? null : Store.find(s.workflows, "_id", str(p, "_id"));
        if (!str(p, "_id").isEmpty() && w == null) return fail("Workflow not found");
        JsonObject def = s.workflowDefs.get(w != null ? str(w, "structureId") : idOf(p, "structure"));
        if (def == null) return fail("Work Flow Structure not found");
        int idx = stepIndex(def, str(p, "stepId"));
        if (idx < 0) return fail("Step not found");
        if (w == null) {
            if (idx != 0) return fail("A workflow starts at its first step");
            w = new JsonObject();
            w.addProperty("_id", s.newId());
            w.addProperty("__v", 0);
            w.addProperty("refId", s.newRef("W"));
            w.addProperty("name", str(def, "name"));
            w.addProperty("structureId", str(def, "_id"));
            w.addProperty("siteId", siteOf(p, user, s));
            w.addProperty("clientId", str(s.client, "_id"));
            w.addProperty("status", "1");
            JsonObject created = new JsonObject();
            created.addProperty("userId", me);
            created.addProperty("departmentId", str(p, "departmentId"));
            created.addProperty("createdOn", Store.iso3(now()));
            w.add("createdBy", created);
            JsonObject access = new JsonObject();
            access.add("users", new JsonArray());
            w.add("accessTo", access);
            w.add("stepsInfo", new JsonArray());
            w.add("steps_progressed", new JsonArray());
            w.add("comments", new JsonArray());
            w.add("logs", new JsonArray());
            w.addProperty("isMeterReading", bool(def, "isMeterReading"));
            w.addProperty("isPublic", false);
            w.addProperty("searchString", str(w, "refId") + " " + str(def, "name"));
            JsonObject first = stepInfo(def, 0, str(p, "departmentId"), me, null, "5");
            w.getAsJsonArray("stepsInfo").add(first);
            w.add("activeStep", first.deepCopy());
            s.workflows.add(w);
        } else {
            JsonObject active = obj(w, "activeStep");
            if (!str(w, "status").equals("1")) return fail("Workflow is closed");
            if (!str(active, "stepId").equals(str(p, "stepId"))) return fail("This step is not active");
            if (!str(active, "userId").isEmpty() && !str(active, "userId").equals(me)) return fail("This step is assigned to another user");
        }
        JsonObject progress = new JsonObject();
        progress.addProperty("_id", s.newId());
        progress.addProperty("stepId", str(p, "stepId"));
        JsonArray answers = new JsonArray();
        for (JsonElement q : arr(p, "questions")) {
            JsonObject qo = q.getAsJsonObject().deepCopy();
            if (!qo.has("comments") || !qo.get("comments").isJsonArray()) qo.add("comments", new JsonArray());
            answers.add(qo);
        }
        progress.add("questions", answers);
        setAt(w.getAsJsonArray("steps_progressed"), idx, progress);
        JsonArray info = w.getAsJsonArray("stepsInfo");
        JsonObject current = info.get(idx).getAsJsonObject();
        current.addProperty("userId", me);
        if (bool(p, "isDraft")) {
            current.addProperty("status", "5");
            w.add("activeStep", current.deepCopy());
            wfTouch(w, user, "draft");
            return withId(ok("Workflow saved"), str(w, "_id"), "");
        }
        current.addProperty("status", "2");
        current.addProperty("submittedOn", Store.iso3(now()));
        JsonArray steps = arr(def, "steps");
        if (idx == steps.size() - 1) {
            w.addProperty("status", "2");
            w.addProperty("completedOn", Store.iso3(now()));
            w.add("activeStep", current.deepCopy());
        } else {
            String toUser = str(p, "toUserId");
            String toDept = str(p, "toDepartmentId");
            JsonObject nextStep = steps.get(idx + 1).getAsJsonObject();
            if (toDept.isEmpty()) {
                JsonArray d = arr(obj(nextStep, "accessTo"), "departments");
                toDept = d.size() > 0 ? d.get(0).getAsString() : "";
            }
            JsonObject next = stepInfo(def, idx + 1, toDept, toUser, str(p, "stepId"), toUser.isEmpty() ? "1" : "4");
            JsonArray kept = truncate(info, idx + 1);
            kept.add(next);
            w.add("stepsInfo", kept);
            w.add("steps_progressed", truncate(w.getAsJsonArray("steps_progressed"), idx + 1));
            w.add("activeStep", next.deepCopy());
        }
        wfTouch(w, user, "submit");
        return withId(ok("Workflow Submitted Successfully"), str(w, "_id"), "");
    }

    private Object workflowAcceptReject(JsonObject p, JsonObject user, boolean accept) {
        JsonObject w = wfOf(p);
        if (w == null || !str(w, "status").equals("1")) return fail("Workflow not found");
        JsonObject active = obj(w, "activeStep");
        if (!str(active, "stepId").equals(str(p, "stepId"))) return fail("This step is not active");
        JsonObject def = s.workflowDefs.get(str(w, "structureId"));
        JsonArray info = w.getAsJsonArray("stepsInfo");
        int idx = stepIndex(def, str(active, "stepId"));
        if (accept) {
            if (!str(active, "userId").isEmpty() && !str(active, "userId").equals(str(user, "_id"))) return fail("Already accepted by another user");
            JsonObject cur = info.get(idx).getAsJsonObject();
            cur.addProperty("userId", str(user, "_id"));
            cur.addProperty("status", "5");
            w.add("activeStep", cur.deepCopy());
            wfTouch(w, user, "accept");
            return ok("Workflow accepted");
        }
        int back = stepIndex(def, str(p, "rejectStepId"));
        if (back < 0 || back >= idx) return fail("Cannot assign back to that step");
        JsonObject prev = info.get(back).getAsJsonObject();
        prev.addProperty("status", "4");
        prev.addProperty("assingedOn", Store.iso3(now()));
        w.add("stepsInfo", truncate(info, back + 1));
        w.add("activeStep", prev.deepCopy());
        wfTouch(w, user, "reject");
        return ok("Workflow assigned back");
    }

    private Object workflowDiscard(JsonObject p, JsonObject user) {
        JsonObject w = wfOf(p);
        if (w == null) return fail("Workflow not found");
        if (!str(obj(w, "createdBy"), "userId").equals(str(user, "_id"))) return fail("Only the creator can discard");
        if (!str(w, "status").equals("1")) return fail("Workflow is closed");
        w.addProperty("status", "3");
        w.addProperty("completedOn", Store.iso3(now()));
        wfTouch(w, user, "discard");
        return ok("Workflow discarded");
    }

    private Object workflowReassign(JsonObject p, JsonObject user) {
        JsonObject w = wfOf(p);
        if (w == null || !str(w, "status").equals("1")) return fail("Workflow not found");
        String to = str(p, "toUserId");
        if (!s.users.containsKey(to)) return fail("User not found");
        JsonObject def = s.workflowDefs.get(str(w, "structureId"));
        int idx = stepIndex(def, str(obj(w, "activeStep"), "stepId"));
        JsonObject cur = w.getAsJsonArray("stepsInfo").get(idx).getAsJsonObject();
        cur.addProperty("userId", to);
        cur.addProperty("status", "4");
        cur.addProperty("assingedOn", Store.iso3(now()));
        w.add("activeStep", cur.deepCopy());
        wfTouch(w, user, "reassign");
        return ok("Workflow reassigned");
    }

    private Object workflowComment(JsonObject p, JsonObject user) {
        JsonObject w = wfOf(p);
        if (w == null) return fail("Workflow not found");
        if (str(p, "comment").trim().isEmpty()) return fail("Enter a comment");
        JsonObject c = new JsonObject();
        c.addProperty("_id", s.newId());
        c.addProperty("time", Store.iso3(now()));
        c.addProperty("userId", str(user, "_id"));
        c.addProperty("type", "comment");
        c.addProperty("value", str(p, "comment"));
        c.addProperty("typeofvalue", "text");
        c.addProperty("label", "");
        c.addProperty("stepname", str(obj(w, "activeStep"), "stepName"));
        c.addProperty("name", s.userName(str(user, "_id")));
        c.addProperty("from", "");
        c.addProperty("to", "");
        w.getAsJsonArray("comments").add(c);
        wfTouch(w, user, "comment");
        return wfReply(w);
    }

    private Object workflowStepComment(JsonObject p, JsonObject user) {
        JsonObject w = wfOf(p);
        if (w == null) return fail("Workflow not found");
        JsonObject step = null;
        for (JsonElement e : arr(w, "steps_progressed")) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), "stepId").equals(str(p, "stepId"))) step = e.getAsJsonObject();
        }
        if (step == null) return fail("Step not submitted");
        int added = 0;
        for (JsonElement e : arr(p, "questions")) {
            JsonObject in = e.getAsJsonObject();
            for (JsonElement q : arr(step, "questions")) {
                JsonObject qo = q.getAsJsonObject();
                if (!str(qo, "_id").equals(str(in, "_id"))) continue;
                if (!qo.has("comments") || !qo.get("comments").isJsonArray()) qo.add("comments", new JsonArray());
                JsonObject c = new JsonObject();
                c.addProperty("_id", s.newId());
                c.addProperty("userId", str(user, "_id"));
                c.addProperty("time", Store.iso3(now()));
                c.addProperty("value", str(in, "comment"));
                c.addProperty("blobUrl", str(in, "type").equals("img") ? str(in, "comment") : "");
                qo.getAsJsonArray("comments").add(c);
                added++;
            }
        }
        if (added == 0) return fail("Question not found");
        wfTouch(w, user, "comment_on_step");
        return ok("Comment added");
    }

    /** GET downloadWorkflowPdf?apikey&workflowId&siteId[&no_comments=1]: the workflow as a PDF. */
    private Object workflowPdf(JsonObject p, JsonObject user) {
        JsonObject w = Store.find(s.workflows, "_id", str(p, "workflowId"));
        if (w == null) return Reply.json(404, fail("Workflow not found"));
        JsonObject def = s.workflowDefs.get(str(w, "structureId"));
        List<String> lines = new ArrayList<>();
        lines.add(str(w, "name") + " (" + str(w, "refId") + ")");
        lines.add("Status: " + (str(w, "status").equals("2") ? "Completed" : str(w, "status").equals("3") ? "Discarded" : "Ongoing"));
        JsonArray steps = arr(def, "steps");
        JsonArray progressed = arr(w, "steps_progressed");
        for (int i = 0; i < steps.size(); i++) {
            JsonObject step = steps.get(i).getAsJsonObject();
            lines.add("");
            lines.add("Step " + (i + 1) + ": " + str(step, "stepName"));
            if (i >= progressed.size() || !progressed.get(i).isJsonObject()) continue;
            for (JsonElement q : arr(progressed.get(i).getAsJsonObject(), "questions")) {
                JsonObject qo = q.getAsJsonObject();
                String label = str(qo, "label");
                for (JsonElement sq : arr(step, "questions")) if (str(sq.getAsJsonObject(), "_id").equals(str(qo, "_id"))) label = str(sq.getAsJsonObject(), "label");
                JsonElement v = qo.get("values");
                lines.add("  " + label + ": " + (v == null ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString()));
            }
        }
        if (!str(p, "no_comments").equals("1")) {
            lines.add("");
            lines.add("Comments:");
            for (JsonElement c : arr(w, "comments")) lines.add("  " + str(c.getAsJsonObject(), "name") + ": " + str(c.getAsJsonObject(), "value"));
        }
        return new Reply(200, "application/pdf", pdf(lines));
    }

    /** A one-page PDF with the given text lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
        for (String l : lines) {
            String safe = l.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append('(').append(safe).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        byte[] b = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- uploads of offline rows

    private static JsonObject point(String lat, String lng) {
        double la, lo;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lng);
        } catch (NumberFormatException e) {
            return null;
        }
        if (la == 0 && lo == 0) return null;
        JsonObject o = new JsonObject();
        o.addProperty("type", "Point");
        JsonArray c = new JsonArray();
        c.add(lo);
        c.add(la);
        o.add("coordinates", c);
        return o;
    }

    private String locationFrom(JsonObject p, String site) {
        String loc = str(p, "locationId");
        if (!loc.isEmpty() && !loc.equals("Nolocation") && !loc.equals("null") && s.locations.containsKey(loc)) return loc;
        String code = java.net.URLDecoder.decode(str(p, "locationCode"), StandardCharsets.UTF_8);
        if (code.isEmpty()) return "";
        String id = s.locationIdByCode(code, site);
        return id == null ? "" : id;
    }

    private Object submitReport(JsonObject p, JsonObject user) {
        JsonObject seen = seenUid(s.reports, p);
        if (seen != null) return withId(ok(), str(seen, "_id"), str(p, "uid"));
        if (str(p, "reportTypeId").isEmpty()) return fail("reportTypeId is required");
        String site = siteOf(p, user, s);
        JsonObject r = new JsonObject();
        r.addProperty("_id", s.newId());
        r.addProperty("uid", str(p, "uid"));
        r.addProperty("reportRefId", s.newRef("T"));
        r.addProperty("siteId", site);
        r.addProperty("userId", str(user, "_id"));
        for (String k : new String[]{"reportTypeId", "scheduleId", "slotId", "calcTimeTaken", "documentId", "attemptId", "txnid", "metadata", "type"}) {
            if (p.has(k)) r.addProperty(k, str(p, k));
        }
        String loc = locationFrom(p, site);
        r.addProperty("locationId", loc);
        r.addProperty("locationCode", loc.isEmpty() ? str(p, "locationCode") : str(s.locations.get(loc), "locationCode"));
        String dept = str(p, "departmentId");
        if (dept.isEmpty()) {
            JsonArray d = arr(s.schedules.get(str(p, "scheduleId")), "departments");
            dept = d.size() > 0 ? d.get(0).getAsString() : "";
        }
        r.addProperty("departmentId", dept);
        r.addProperty("time", Store.normTime(str(p, "time")));
        long sched = Store.parseTime(str(p, "scheduledOn"));
        r.addProperty("scheduledOn", sched < 0 ? str(r, "time") : iso(sched));
        JsonObject at = point(str(p, "incidentLat"), str(p, "incidentLong"));
        if (at != null) r.add("reportLoc", at);
        if (obj(p, "geoFencing") != null) r.add("geoFencing", obj(p, "geoFencing"));
        JsonArray values = new JsonArray();
        for (JsonElement e : arr(p, "customValues")) {
            JsonObject cv = e.getAsJsonObject().deepCopy();
            values.add(cv);
        }
        r.add("customValues", values);
        r.add("reviews", new JsonArray());
        r.add("checkedBy", new JsonArray());
        r.addProperty("reviewed", false);
        r.addProperty("submittedLate", false);
        s.reports.add(r);
        if (!str(p, "draftId").isEmpty()) s.drafts.removeIf(d -> str(d, "_id").equals(str(p, "draftId")));
        if (!str(p, "attemptId").isEmpty()) {
            JsonObject a = Store.find(s.quizAttempts, "_id", str(p, "attemptId"));
            if (a != null) a.addProperty("reportId", str(r, "_id"));
        }
        return withId(ok("Report submitted"), str(r, "_id"), str(p, "uid"));
    }

    private Object checkIn(JsonObject p, JsonObject user) {
        JsonObject seen = seenUid(s.checkins, p);
        if (seen != null) return withId(ok(), str(seen, "_id"), str(p, "uid"));
        String site = siteOf(p, user, s);
        String loc = locationFrom(p, site);
        if (loc.isEmpty()) return fail("Location not found");
        JsonObject c = new JsonObject();
        c.addProperty("_id", s.newId());
        c.addProperty("uid", str(p, "uid"));
        c.addProperty("siteId", site);
        c.addProperty("userId", str(user, "_id"));
        c.addProperty("locationId", loc);
        c.addProperty("locationCode", str(s.locations.get(loc), "locationCode"));
        c.addProperty("reportTypeId", "");
        c.addProperty("time", Store.normTime(str(p, "time")));
        JsonObject at = point(str(p, "incidentLat"), str(p, "incidentLong"));
        if (at != null) c.add("reportLoc", at);
        s.checkins.add(c);
        return withId(ok("Checked in"), str(c, "_id"), str(p, "uid"));
    }

    /** A comment with this uid already stored in any of the lists' comment arrays. */
    private JsonObject seenComment(List<JsonObject> owners, String key, String uid) {
        if (uid.isEmpty()) return null;
        for (JsonObject o : owners) {
            JsonObject c = Store.find(listOf(arr(o, key)), "uid", uid);
            if (c != null) return c;
        }
        return null;
    }

    private Object addReportComment(JsonObject p, JsonObject user) {
        JsonObject seen = seenComment(s.reports, "reviews", str(p, "uid"));
        if (seen != null) return withId(ok(), str(seen, "_id"), str(p, "uid"));
        JsonObject r = reportById(p);
        if (r == null) return fail("Report not found");
        String comment = str(p, "comment");
        if (comment.trim().isEmpty()) return fail("Enter a comment");
        boolean img = comment.startsWith(s.blobUrl(""));
        JsonObject c = addReportReview(r, user, img ? "" : comment, img ? comment : "", Store.normTime(str(p, "time")));
        c.addProperty("uid", str(p, "uid"));
        return withId(ok("Comment added"), str(c, "_id"), str(p, "uid"));
    }

    private Object submitIssue(JsonObject p, JsonObject user, boolean ticket) {
        JsonObject seen = seenUid(s.issues, p);
        if (seen != null) return withId(ok(), str(seen, "_id"), str(p, "uid"));
        JsonArray values = arr(p, "customValues");
        String title = "", due = "", priority = "";
        for (JsonElement e : values) {
            JsonObject cv = e.getAsJsonObject();
            switch (str(cv, "_id")) {
                case "issueName": title = str(cv, "value"); break;
                case "dueDate": due = str(cv, "value"); break;
                case "issuePriority": priority = str(cv, "value"); break;
                default:
            }
        }
        if (title.trim().isEmpty()) return fail("Issue name is required");
        String site = siteOf(p, user, s);
        String time = Store.normTime(str(p, "time"));
        JsonObject i = new JsonObject();
        i.addProperty("_id", s.newId());
        i.addProperty("uid", str(p, "uid"));
        i.addProperty("issueRefId", s.newRef(ticket ? "T" : "S"));
        i.addProperty("isTicket", ticket);
        i.addProperty("siteId", site);
        i.addProperty("issueTypeId", str(p, "issueTypeId"));
        i.addProperty("title", title.trim());
        i.add("customValues", values);
        i.addProperty("departmentId", str(p, "departmentId"));
        i.addProperty("locationId", locationFrom(p, site));
        i.addProperty("raisedBy", str(user, "_id"));
        String assignee = str(p, "licenceId");
        i.addProperty("assignedTo", s.users.containsKey(assignee) ? assignee : "");
        i.addProperty("status", 0);
        i.addProperty("rejected", false);
        i.addProperty("isAccepted", false);
        long dueT = Store.parseTime(due);
        i.addProperty("dueDate", dueT < 0 ? "" : iso(dueT));
        i.addProperty("withTime", dueT >= 0 && dueT != Store.startOfDay(dueT));
        i.addProperty("priority", priority);
        i.addProperty("createdOn", time);
        i.addProperty("lastActivityOn", time);
        JsonObject at = point(str(p, "incidentLat"), str(p, "incidentLong"));
        if (at != null) i.add("issueLoc", at);
        JsonObject flag = obj(p, "flagObj");
        i.addProperty("flagIssue", flag != null);
        for (String k : new String[]{"flagObj", "questionIssueInfo", "fromSubmittedChecklist"}) if (obj(p, k) != null) i.add(k, obj(p, k));
        i.add("comments", new JsonArray());
        i.add("readBy", new JsonArray());
        s.issues.add(i);
        if (flag != null) {
            JsonObject r = Store.find(s.reports, "_id", str(flag, "parentReportId"));
            JsonObject cv = r == null ? null : answer(r, str(flag, "questionId"));
            if (cv != null) {
                if (obj(cv, "flagInfo") == null) {
                    JsonObject fi = new JsonObject();
                    fi.addProperty("_id", s.newId());
                    cv.add("flagInfo", fi);
                }
                obj(cv, "flagInfo").addProperty("status", 1);
                JsonObject link = new JsonObject();
                link.addProperty("_id", str(i, "_id"));
                link.addProperty("userId", str(user, "_id"));
                link.addProperty("time", time);
                link.addProperty("status", 0);
                obj(cv, "flagInfo").add("issueId", link);
            }
        }
        return withId(ok((ticket ? "Ticket" : "Issue") + " raised"), str(i, "_id"), str(p, "uid"));
    }

    private Object addIssueComment(JsonObject p, JsonObject user) {
        JsonObject seen = seenComment(s.issues, "comments", str(p, "uid"));
        if (seen != null) return withId(ok(), str(seen, "_id"), str(p, "uid"));
        JsonObject i = issueOf(p);
        if (i == null) return fail("Issue not found");
        String comment = str(p, "comment");
        if (comment.trim().isEmpty()) return fail("Enter a comment");
        JsonObject c = new JsonObject();
        c.addProperty("_id", s.newId());
        c.addProperty("uid", str(p, "uid"));
        c.addProperty("userId", str(user, "_id"));
        if (str(p, "type").equals("img")) c.addProperty("img", comment);
        else c.addProperty("comment", comment);
        c.addProperty("time", Store.normTime(str(p, "time")));
        if (str(c, "time").isEmpty()) c.addProperty("time", iso(now()));
        i.getAsJsonArray("comments").add(c);
        i.addProperty("lastActivityOn", iso(now()));
        return withId(ok("Comment added"), str(c, "_id"), str(p, "uid"));
    }

    private Object readIssue(JsonObject p, JsonObject user) {
        JsonObject i = issueOf(p);
        if (i == null) return fail("Issue not found");
        if (!Store.contains(arr(i, "readBy"), str(user, "_id"))) i.getAsJsonArray("readBy").add(str(user, "_id"));
        return ok("Marked as read");
    }

    private Object shiftRecord(JsonObject p, JsonObject user) {
        JsonObject seen = seenUid(s.shifts, p);
        if (seen != null) return withId(ok(), str(seen, "_id"), str(p, "uid"));
        JsonObject r = p.deepCopy();
        r.remove("apiKey");
        r.addProperty("_id", s.newId());
        r.addProperty("userId", str(user, "_id"));
        r.addProperty("time", Store.normTime(str(p, "time")));
        r.addProperty("locationId", locationFrom(p, siteOf(p, user, s)));
        s.shifts.add(r);
        return withId(ok(str(p, "type").equals("2") ? "Shift stopped" : "Shift started"), str(r, "_id"), str(p, "uid"));
    }

    private Object trackPoints(JsonObject p, JsonObject user) {
        int added = 0;
        for (JsonElement e : arr(p, "points")) {
            JsonObject pt = e.getAsJsonObject().deepCopy();
            if (!str(pt, "uid").isEmpty() && Store.find(s.trackPoints, "uid", str(pt, "uid")) != null) continue;
            pt.addProperty("userId", str(user, "_id"));
            pt.addProperty("siteId", siteOf(p, user, s));
            s.trackPoints.add(pt);
            added++;
        }
        return ok(added + " points stored");
    }
}
