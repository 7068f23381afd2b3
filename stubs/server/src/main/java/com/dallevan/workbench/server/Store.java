// Stand-in for the app's server: the in-memory state (seed data, accounts, tokens, captchas,
// SMS codes, uploaded files and the recorded logs) and the rules that guard it.
package com.dallevan.workbench.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {
    static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000, CODE_LIFE = 5 * 60 * 1000, CAPTCHA_LIFE = 2 * 60 * 1000;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    final SecureRandom random = new SecureRandom();
    final String base;
    final JsonObject seed;
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, int[]> captchas = new HashMap<>();          // mobile -> {x, y}
    final Map<String, Long> captchaExpiry = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();          // mobile#scene -> {code, expiresAt}
    final Map<String, String> issuedCodes = new HashMap<>();      // mobile#scene -> last code sent (for tests)
    final Map<String, Long> identityChecked = new HashMap<>();    // mobile -> time of a passed scene-3 check
    final List<JsonObject> notices = new ArrayList<>(), evaluations = new ArrayList<>(), labels = new ArrayList<>();
    final Map<String, JsonObject> files = new HashMap<>();
    final Map<String, byte[]> fileBytes = new HashMap<>();
    final Map<String, List<JsonObject>> records = new LinkedHashMap<>();

    /** One login; every token minted for it (login, refreshToken, renewalToken) dies with it. */
    static final class Session {
        String userId;
        JsonObject org;
        long expires;
        boolean revoked;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    Store(String base, String h5, Path seedFile) throws Exception {
        this.base = base;
        String text;
        if (seedFile != null) text = Files.readString(seedFile);
        else try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        seed = JsonParser.parseString(text.replace("${base}", base.substring(0, base.length() - 1)).replace("${h5}", h5))
                .getAsJsonObject();
        for (JsonElement e : arr(seed, "accounts")) accounts.put(str(e, "id"), e.getAsJsonObject().deepCopy());
        for (JsonElement e : arr(seed, "notices")) notices.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : arr(seed, "evaluations")) evaluations.add(e.getAsJsonObject().deepCopy());
        for (JsonElement g : arr(seed, "labelGroups"))
            for (JsonElement e : arr(g.getAsJsonObject(), "labels")) {
                JsonObject l = obj("imageLabelGroupId", str(g, "id"), "imageLabelGroupName", str(g, "name"),
                        "applyScenes", str(g, "applyScenes"), "iconPath", "", "enabled", 1, "standardLabel", 1, "quoteNum", 0);
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) l.add(f.getKey(), f.getValue().deepCopy());
                labels.add(l);
            }
    }

    // ---- JSON helpers

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A field as text: "" when absent or null, numbers and booleans as written. */
    static String str(JsonElement o, String k) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement e = o.getAsJsonObject().get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonElement o, String k, int def) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** Builds an object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) o.add(k, from.get(k).deepCopy());
        return o;
    }

    /** A PageHelper-style page of items: list, total, pageNum, pageSize, pages, hasNextPage... */
    static JsonObject page(List<? extends JsonElement> all, int pageNum, int pageSize) {
        if (pageNum < 1) pageNum = 1;
        if (pageSize < 1) pageSize = 10;
        int total = all.size(), pages = (total + pageSize - 1) / pageSize;
        int from = Math.min((pageNum - 1) * pageSize, total), to = Math.min(from + pageSize, total);
        JsonArray list = new JsonArray();
        for (JsonElement e : all.subList(from, to)) list.add(e);
        return obj("list", list, "total", total, "pageNum", pageNum, "pageSize", pageSize, "pages", pages,
                "isLastPage", pageNum >= pages, "hasNextPage", pageNum < pages);
    }

    String id(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    List<JsonObject> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    JsonObject record(String kind, JsonObject r) {
        r.addProperty("recordId", id("r"));
        r.addProperty("recordedAt", System.currentTimeMillis());
        records(kind).add(r);
        return r;
    }

    // ---- accounts

    JsonObject byMobile(String mobile) {
        for (JsonObject a : accounts.values()) if (!mobile.isEmpty() && mobile.equals(str(a, "mobile"))) return a;
        return null;
    }

    JsonObject byUnionId(String unionid) {
        for (JsonObject a : accounts.values()) if (unionid.equals(str(o(a, "wx"), "unionid"))) return a;
        return null;
    }

    static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    /** The org of the account that the request names: same company, role, channel and hierarchy. */
    static JsonObject findOrg(JsonObject acc, JsonObject want) {
        for (JsonElement e : arr(acc, "orgs")) {
            if (str(e, "companyId").equals(str(want, "companyId")) && str(e, "roleType").equals(str(want, "functionType"))
                    && str(e, "channelId").equals(str(want, "channelId")) && str(e, "hierarchy").equals(str(want, "hierarchy"))
                    && (str(want, "shopId").isEmpty() || str(want, "shopId").equals(str(o(e.getAsJsonObject(), "shop"), "id"))))
                return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject orgFor(JsonObject acc, String functionType, String companyId) {
        JsonObject first = null;
        for (JsonElement e : arr(acc, "orgs")) {
            JsonObject org = e.getAsJsonObject();
            if (first == null) first = org;
            if ((functionType.isEmpty() || functionType.equals(str(org, "roleType")))
                    && (companyId.isEmpty() || companyId.equals(str(org, "companyId")))) return org;
        }
        return first;
    }

    void deleteAccount(JsonObject acc) {
        String id = str(acc, "id");
        accounts.remove(id);
        revokeAll(id);
        notices.removeIf(n -> id.equals(str(n, "userId")));
        records("device").removeIf(d -> id.equals(str(d, "userId")));
    }

    // ---- tokens

    String mint(Session s) {
        String t = UUID.randomUUID().toString().replace("-", "");
        s.expires = System.currentTimeMillis() + TOKEN_LIFE;
        tokens.put(t, s);
        return t;
    }

    Session login(JsonObject acc) {
        Session s = new Session();
        s.userId = str(acc, "id");
        return s;
    }

    /** The live session of a token, or null when it is unknown, revoked, expired or its account is gone. */
    Session session(String token) {
        Session s = token == null ? null : tokens.get(token);
        if (s == null || s.revoked || s.expires < System.currentTimeMillis() || !accounts.containsKey(s.userId)) return null;
        return s;
    }

    void revokeAll(String userId) {
        for (Session s : tokens.values()) if (userId.equals(s.userId)) s.revoked = true;
    }

    // ---- captcha and SMS codes

    /** Issues a slider captcha for the mobile: the gap's left edge x (60..240) and top y (10..80) of 300x150. */
    int[] captcha(String mobile) {
        int[] c = {60 + random.nextInt(181), 10 + random.nextInt(71)};
        captchas.put(mobile, c);
        captchaExpiry.put(mobile, System.currentTimeMillis() + CAPTCHA_LIFE);
        return c;
    }

    /** One attempt per captcha: it is spent whether the slider position is right or not. */
    boolean checkCaptcha(String mobile, int position) {
        int[] c = captchas.remove(mobile);
        Long exp = captchaExpiry.remove(mobile);
        return c != null && exp >= System.currentTimeMillis() && Math.abs(position - c[0]) <= 8;
    }

    boolean hasLiveCode(String mobile, String scene) {
        String[] c = codes.get(mobile + "#" + scene);
        return c != null && Long.parseLong(c[1]) >= System.currentTimeMillis();
    }

    String issueCode(String mobile, String scene) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile + "#" + scene, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE)});
        issuedCodes.put(mobile + "#" + scene, code);
        System.out.println("[workbench-server] SMS code for " + mobile + " (scene " + scene + "): " + code);
        return code;
    }

    /** Spends the code when it matches and is still valid. */
    boolean consumeCode(String mobile, String scene, String code) {
        if (!hasLiveCode(mobile, scene) || !codes.get(mobile + "#" + scene)[0].equals(code)) return false;
        codes.remove(mobile + "#" + scene);
        return true;
    }

    // ---- files

    JsonObject storeFile(String name, String contentType, byte[] bytes, Map<String, String> params) {
        String fid = id("f");
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (safe.isEmpty()) safe = "file";
        String url = base + "files/" + fid + "/" + safe;
        int dot = safe.lastIndexOf('.');
        JsonObject f = obj("id", fid, "fileName", safe, "originalName", name, "filePath", url,
                "fileSize", bytes.length, "fileType", dot < 0 ? "" : safe.substring(dot + 1).toLowerCase(),
                "contentType", contentType, "createTime", now());
        JsonObject p = new JsonObject();
        params.forEach(p::addProperty);
        files.put(fid, f);
        fileBytes.put(fid, bytes);
        record("upload", obj("fileId", fid, "params", p));
        return f;
    }
}
