// Stand-in for the app's server: one handler per SysAPIService endpoint that the app calls, with
// the request fields the app sends and the reply fields its beans read (LoginBean, AuthBean,
// NoticeBean, MessageMainBean, VersionBean, ...). Endpoints nothing in the app calls are left out.
package com.dallevan.workbench.server;

import com.dallevan.workbench.server.Store.Fail;
import com.dallevan.workbench.server.WorkbenchServer.Raw;
import com.dallevan.workbench.server.WorkbenchServer.Reply;
import com.dallevan.workbench.server.WorkbenchServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static com.dallevan.workbench.server.Store.arr;
import static com.dallevan.workbench.server.Store.copy;
import static com.dallevan.workbench.server.Store.num;
import static com.dallevan.workbench.server.Store.o;
import static com.dallevan.workbench.server.Store.obj;
import static com.dallevan.workbench.server.Store.str;

final class Api {
    private static final String[] PUSH_KEYS = {"collectRemind", "discussRemind", "followRemind", "newMessageRemind",
            "praiseRemind", "quakeRemind", "shoutRemind", "soundRemind"};
    private final WorkbenchServer s;
    private final Store st;

    private Api(WorkbenchServer s) {
        this.s = s;
        this.st = s.store;
    }

    static void install(WorkbenchServer s) {
        new Api(s).routes();
    }

    private void anon(String path, WorkbenchServer.Handler h) {
        s.route(path, false, h);
    }

    private void auth(String path, WorkbenchServer.Handler h) {
        s.route(path, true, h);
    }

    private static Fail fail(String msg) {
        return new Fail(400, msg);
    }

    private static Reply ok(String msg) {
        return new Reply(true, 200, msg, null);
    }

    private JsonObject me(Req r) {
        return st.accounts.get(r.session.userId);
    }

    /** The account a query parameter names, else the caller's. */
    private JsonObject user(Req r, String id) {
        JsonObject a = id.isEmpty() ? null : st.accounts.get(id);
        return a != null ? a : me(r);
    }

    /** The role (roleType) a request names, else the one its token was scoped to. */
    private static String role(Req r, String given) {
        if (!given.isEmpty()) return given;
        return r.session == null || r.session.org == null ? "" : str(r.session.org, "roleType");
    }

    private static int intParam(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private JsonObject page(Req r, List<JsonObject> items) {
        return Store.page(items, intParam(r.q("pageNum"), 1), intParam(r.q("pageSize"), 10));
    }

    private void routes() {
        accountRoutes();
        meRoutes();
        messageRoutes();
        mainScreenRoutes();
        workRoutes();
        logRoutes();
        fileRoutes();
    }

    // ---- log in, register, codes, tokens

    private void accountRoutes() {
        anon("/consign/m/v1/getVerifyImage", r -> {
            String m = r.q("mobile");
            if (!Store.isMobile(m)) throw fail("请输入正确的手机号码");
            int[] c = st.captcha(m);
            String[] img = Media.captchaImages(c[0], c[1]);
            return obj("originalImage", img[0], "slidingImage", img[1], "xwidth", 0, "yheight", c[1]);
        });
        anon("/consign/m/v1/getVerifyCode", r -> {
            String m = r.q("mobile"), scene = r.q("scene");
            if (!st.checkCaptcha(m, intParam(r.q("position"), -1))) throw fail("图形验证未通过，请重试");
            JsonObject acc = st.byMobile(m);
            if ((scene.equals("1") || scene.equals("3")) && acc == null) throw fail("该手机号未注册");
            if (scene.equals("2") && acc != null && num(acc, "auditStatus", 1) != 2) throw fail("该手机号已注册");
            if (scene.equals("5") && acc != null) throw fail("该手机号已被其他账号使用");
            if (st.hasLiveCode(m, scene)) return new Reply(false, 122, "验证码已发送，仍在有效期内", null);
            st.issueCode(m, scene);
            return ok("验证码已发送");
        });
        anon("/consign/m/v1/checkVerificationCode", r -> {
            String m = r.s("mobile"), scene = r.s("scene").isEmpty() ? "3" : r.s("scene");
            if (!st.consumeCode(m, scene, r.s("verifyCode"))) throw fail("验证码错误或已失效");
            st.identityChecked.put(m, System.currentTimeMillis());
            return ok("验证成功");
        });
        anon("/consign/m/v2/wxMobileAuthorizedLogin", r -> {
            JsonObject b = r.json(), acc;
            switch (num(b, "wxAuthLoginType", 0)) {
                case 1 -> acc = byPassword(str(o(b, "accountPasswordReq"), "mobile"), str(o(b, "accountPasswordReq"), "password"));
                case 2 -> acc = bySmsCode(str(o(b, "accountverifyCodeReq"), "mobile"), str(o(b, "accountverifyCodeReq"), "verifyCode"));
                case 3 -> acc = byAliyun(str(o(b, "aliyunMobileAuthorizationReq"), "aliyunAccessToken"));
                default -> throw fail("不支持的登录方式");
            }
            return login(acc, o(b, "wxAuthorizationReq"), o(b, "deviceInfoReq"));
        });
        anon("/consign/m/v2/accountLogin", r -> login(byPassword(r.s("mobile").isEmpty() ? r.s("account") : r.s("mobile"),
                r.s("password")), o(r.json(), "wxAuthorizationReq"), o(r.json(), "deviceInfoReq")));
        anon("/consign/m/v2/verificationCodeLogin", r -> login(bySmsCode(r.s("mobile"),
                r.s("verifyCode").isEmpty() ? r.s("code") : r.s("verifyCode")), o(r.json(), "wxAuthorizationReq"), o(r.json(), "deviceInfoReq")));
        anon("/consign/m/v1/aliGetMobileLogin", r -> login(byAliyun(r.s("aliyunAccessToken").isEmpty()
                ? r.s("accessToken") : r.s("aliyunAccessToken")), null, o(r.json(), "deviceInfoReq")));
        auth("/consign/m/v1/refreshToken", r -> {
            JsonObject acc = me(r), org = Store.findOrg(acc, r.json());
            if (org == null) throw fail("您在该组织下没有此角色");
            r.session.org = org;
            return loginBean(acc, r.session, st.mint(r.session));
        });
        auth("/consign/m/v1/renewalToken", r -> st.mint(r.session));
        auth("/consign/m/v1/getCurrentLoginUser", r -> loginBean(me(r), r.session, r.token));
        anon("/consign/m/v1/logout", r -> {
            if (r.session != null) r.session.revoked = true;
            String device = r.q("deviceToken").isEmpty() ? r.s("deviceToken") : r.q("deviceToken");
            if (!device.isEmpty()) st.records("device").removeIf(d -> device.equals(str(d, "deviceToken")));
            return ok("退出成功");
        });
        anon("/consign/m/v1/positionType/list", r -> arr(st.seed, "positionTypes"));
        anon("/consign/register/v1/register", this::register);
        anon("/consign/m/employeeInfo/getEmployeeByMobile", r -> {
            JsonObject acc = st.byMobile(r.q("mobile"));
            if (acc == null) throw fail("未查询到该手机号的申请信息");
            JsonObject org = Store.orgFor(acc, "", "");
            JsonObject out = copy(acc, "id", "mobile", "name", "avatar", "auditStatus", "auditName", "functionType",
                    "functionName", "inviterId", "inviterName", "popularizeQrcode");
            if (org != null) {
                out = merge(out, copy(org, "channelId", "channelName", "hierarchy", "companyId", "companyName", "roleId", "roleName"));
                out.addProperty("shopId", str(o(org, "shop"), "id"));
                out.addProperty("shop", str(o(org, "shop"), "name"));
            }
            return out;
        });
        anon("/consign/m/v1/resetPassword", r -> {
            JsonObject acc = st.byMobile(r.s("mobile"));
            if (acc == null) throw fail("该手机号未注册");
            if (r.s("password").isEmpty()) throw fail("请输入新密码");
            if (!st.consumeCode(r.s("mobile"), "3", r.s("verifyCode"))) throw fail("验证码错误或已失效");
            acc.addProperty("password", r.s("password"));
            acc.addProperty("isInitPwd", "0");
            st.revokeAll(str(acc, "id"));
            return ok("密码重置成功，请使用新密码登录");
        });
        auth("/consign/m/employeeInfo/v1/changePassword", r -> {
            JsonObject acc = me(r);
            if (!r.s("oldPassword").equals(str(acc, "password"))) throw fail("原密码错误");
            if (r.s("newPassword").isEmpty()) throw fail("请输入新密码");
            if (!r.s("newPassword").equals(r.s("confirmPassword"))) throw fail("两次密码输入不一致");
            acc.addProperty("password", r.s("newPassword"));
            acc.addProperty("isInitPwd", "0");
            st.revokeAll(str(acc, "id"));
            return ok("密码修改成功");
        });
        auth("/consign/register/v1/logoff", r -> {
            JsonObject acc = me(r);
            if (!r.s("employeeId").isEmpty() && !r.s("employeeId").equals(str(acc, "id"))) throw fail("只能注销本人账号");
            st.deleteAccount(acc);
            return ok("账号已注销");
        });
        auth("/consign/m/employeeInfo/v1/updateMobile", r -> {
            JsonObject acc = me(r);
            String nm = r.s("mobile"), old = str(acc, "mobile");
            if (!Store.isMobile(nm)) throw fail("请输入正确的手机号码");
            if (st.byMobile(nm) != null) throw fail("该手机号已被其他账号使用");
            Long checked = st.identityChecked.get(old);
            if (checked == null || System.currentTimeMillis() - checked > 10 * 60 * 1000) throw fail("请先验证原手机号");
            if (!st.consumeCode(nm, "5", r.s("verifyCode"))) throw fail("验证码错误或已失效");
            acc.addProperty("mobile", nm);
            st.identityChecked.remove(old);
            return ok("手机号修改成功");
        });
        anon("/admin/audit", r -> {
            if (!s.audit(r.q("mobile"), intParam(r.q("auditStatus"), 1))) throw fail("该手机号未注册");
            return ok("审核状态已更新");
        });
    }

    private JsonObject byPassword(String mobile, String password) {
        JsonObject acc = st.byMobile(mobile);
        if (acc == null) throw fail("该手机号未注册");
        if (password.isEmpty() || !password.equals(str(acc, "password"))) throw fail("账号或密码错误");
        return acc;
    }

    private JsonObject bySmsCode(String mobile, String code) {
        JsonObject acc = st.byMobile(mobile);
        if (acc == null) throw fail("该手机号未注册");
        if (!st.consumeCode(mobile, "1", code)) throw fail("验证码错误或已失效");
        return acc;
    }

    /** One-key login: the carrier's token stands for a phone number (seed "aliyunTokens"). */
    private JsonObject byAliyun(String token) {
        // The token is looked up in the seed's aliyunTokens map, where a real one-key login server
        // exchanges it with Aliyun's number-authentication service for the phone number; an
        // unknown token reads as empty and fails.
        String mobile = str(o(st.seed, "aliyunTokens"), token);
        if (mobile.isEmpty()) throw fail("一键登录认证失败，请使用其他方式登录");
        JsonObject acc = st.byMobile(mobile);
        if (acc == null) throw fail("该手机号未注册");
        return acc;
    }

    /** Issues a token for an approved account; 18 awaiting approval, 19 rejected, both without data. */
    private Object login(JsonObject acc, JsonObject wx, JsonObject device) {
        int audit = num(acc, "auditStatus", 1);
        if (audit == 0) return new Reply(true, 18, "您的注册申请正在审核中，请耐心等待", null);
        if (audit == 2) return new Reply(true, 19, "您的注册申请未通过审核", null);
        int bindOther = 0;
        String union = str(wx, "unionid");
        if (!union.isEmpty()) {
            JsonObject bound = o(acc, "wx");
            if (bound != null && !union.equals(str(bound, "unionid"))) bindOther = 1;
            else if (bound == null && st.byUnionId(union) == null) acc.add("wx", wxBinding(wx));
        }
        Store.Session session = st.login(acc);
        JsonObject bean = loginBean(acc, session, st.mint(session));
        bean.addProperty("currentAccountBindOtherWx", bindOther);
        acc.addProperty("loggedIn", true);
        st.record("login", obj("userId", str(acc, "id"), "device", device));
        return bean;
    }

    private static JsonObject wxBinding(JsonObject wx) {
        return copy(wx, "unionid", "openid", "nickname", "iconurl", "gender", "city", "country", "province");
    }

    /** The LoginBean of an account, its top-level company fields from the token's role (else the first org). */
    private JsonObject loginBean(JsonObject acc, Store.Session session, String token) {
        JsonObject org = session.org != null ? session.org : Store.orgFor(acc, "", "");
        JsonObject shop = o(org, "shop"), wx = o(acc, "wx");
        JsonArray orgs = new JsonArray();
        for (JsonElement e : arr(acc, "orgs"))
            orgs.add(copy(e.getAsJsonObject(), "channelId", "channelCode", "channelName", "hierarchy", "shopId", "shop",
                    "companyId", "companyName", "companyType", "companyNickname", "roleName", "roleType", "positionTitle", "roleId"));
        String title = str(org, "positionTitle").isEmpty() ? str(acc, "positionTitle") : str(org, "positionTitle");
        return obj("id", str(acc, "id"), "name", str(acc, "name"), "mobile", str(acc, "mobile"), "token", token,
                "avatar", str(acc, "avatar"), "nickname", str(acc, "nickname"), "sex", str(acc, "sex"),
                "inviteeCode", str(acc, "inviteeCode"), "popularizeQrcode", st.base + "code/" + str(acc, "inviteeCode") + ".png",
                "positionTitle", title, "companyId", str(org, "companyId"), "companyName", str(org, "companyName"),
                "companyNickname", str(org, "companyNickname"), "companyType", str(org, "companyType"),
                "channelId", str(org, "channelId"), "channelName", str(org, "channelName"), "hierarchy", str(org, "hierarchy"),
                "shopId", str(shop, "id"), "shopName", str(shop, "name"), "orgList", orgs,
                "firstLoginFlag", acc.has("loggedIn") ? 1 : 0, "currentAccountBindOtherWx", 0,
                "isInitPwd", str(acc, "isInitPwd").equals("1") ? "1" : "0",
                "unionId", str(wx, "unionid"), "openId", str(wx, "openid"));
    }

    private Object register(Req r) {
        String m = r.s("mobile"), type = r.s("functionType"), typeName = r.s("functionName");
        if (!Store.isMobile(m)) throw fail("请输入正确的手机号码");
        if (r.s("realName").isEmpty()) throw fail("请填写真实姓名");
        if (r.s("password").isEmpty()) throw fail("请设置登录密码");
        if (type.isEmpty()) throw fail("请选择职务");
        JsonObject acc = st.byMobile(m);
        if (acc != null && num(acc, "auditStatus", 1) == 0) throw new Fail(20, "您的申请正在审核中，请耐心等待");
        if (acc != null && num(acc, "auditStatus", 1) == 1) throw fail("该手机号已注册，请直接登录");
        if (!st.consumeCode(m, "2", r.s("verifyCode"))) throw fail("验证码错误或已失效");
        if (acc == null) {
            String code;
            do code = st.id("").substring(0, 6).toUpperCase(); while (byInviteeCode(code) != null);
            acc = obj("id", st.id("u"), "mobile", m, "inviteeCode", code);
            st.accounts.put(str(acc, "id"), acc);
        }
        boolean approve = st.seed.has("autoApprove") && st.seed.get("autoApprove").getAsBoolean();
        for (String k : new String[]{"password", "idCardNumber", "functionType", "functionName", "inviterId", "inviterName"})
            acc.addProperty(k, r.s(k));
        acc.addProperty("name", r.s("realName"));
        acc.addProperty("positionTitle", typeName);
        acc.addProperty("auditStatus", approve ? 1 : 0);
        acc.addProperty("applyTime", Store.now());
        JsonObject org = obj("companyId", r.s("companyId"), "companyName", r.s("companyName"), "channelId", r.s("channelId"),
                "channelName", r.s("channelName"), "hierarchy", r.s("hierarchy"), "roleType", type, "roleName", typeName,
                "roleId", "r" + type, "positionTitle", typeName);
        if (!r.s("shopId").isEmpty()) {
            org.addProperty("shopId", r.s("shopId"));
            org.add("shop", obj("id", r.s("shopId"), "name", r.s("shop")));
        }
        JsonArray orgs = new JsonArray();
        orgs.add(org);
        acc.add("orgs", orgs);
        return ok(approve ? "注册成功" : "提交成功，请等待审核");
    }

    private JsonObject byInviteeCode(String code) {
        for (JsonObject a : st.accounts.values()) if (!code.isEmpty() && code.equals(str(a, "inviteeCode"))) return a;
        return null;
    }

    private static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    // ---- Mine page, settings, WeChat binding, points, invitation, cards

    private void meRoutes() {
        auth("/consign/m/v1/personalAvatarUpdate", r -> {
            if (!r.s("k").isEmpty() && !r.s("k").equals(str(me(r), "id"))) throw fail("只能修改本人头像");
            if (r.s("v").isEmpty()) throw fail("头像地址为空");
            me(r).addProperty("avatar", r.s("v"));
            return ok("保存成功");
        });
        auth("/consign/m/employeeInfo/v1/getEmployeeInfoByIdMyPageOperationInstructionFlag", r ->
                obj("mypageOperationInstructionFlag", num(user(r, r.q("userId")), "guideFlag", 0)));
        auth("/consign/m/employeeInfo/v1/updateOperationInstructionFlag", r -> {
            me(r).addProperty("guideFlag", 1);
            return ok("操作成功");
        });
        auth("/consign/m/v1/personalInfoSelect", r -> {
            JsonObject acc = user(r, r.q("id")), org = Store.orgFor(acc, r.q("functionType"), "");
            JsonArray labels = new JsonArray();
            for (JsonElement e : arr(acc, "labels")) labels.add(obj("labelName", e.getAsString()));
            return obj("name", str(acc, "name"), "mobile", str(acc, "mobile"), "avatar", str(acc, "avatar"),
                    "positionTitle", str(org, "positionTitle").isEmpty() ? str(acc, "positionTitle") : str(org, "positionTitle"),
                    "employeeLabels", labels, "address", obj("address", str(acc, "address")),
                    "employeeCode", str(acc, "employeeCode"), "userCode", str(acc, "userCode"));
        });
        auth("/consign/m/v2/getAuthorizedBind", r -> {
            JsonObject acc = me(r), wx = o(acc, "wx");
            if (!r.q("phone").isEmpty() && !r.q("phone").equals(str(acc, "mobile"))) throw fail("无权查看该手机号的绑定信息");
            return obj("phone", str(acc, "mobile"), "nickname", wx == null ? null : str(wx, "nickname"),
                    "wxBindFlag", wx == null ? 0 : 1, "entWxBindFlag", 0);
        });
        auth("/consign/m/v2/wxMobileAuthorizedBind", r -> {
            JsonObject acc = me(r), other = st.byUnionId(r.s("unionid"));
            if (r.s("unionid").isEmpty()) throw fail("未获取到微信授权信息");
            if (other != null && other != acc) throw fail("该微信已绑定其他账号");
            acc.add("wx", wxBinding(r.json()));
            return ok("绑定成功");
        });
        auth("/consign/m/v2/authorizedUnbind", r -> {
            if (me(r).remove("wx") == null) throw fail("当前账号未绑定微信");
            return ok("解绑成功");
        });
        auth("/consign/m/points/v1/getSignInInfo", r -> signWeek(user(r, r.q("userId"))));
        auth("/consign/m/points/v1/addPoints", r -> {
            JsonObject acc = me(r);
            String today = LocalDate.now().toString();
            for (JsonElement d : arr(acc, "signDates")) if (d.getAsString().equals(today)) throw fail("今天已经签到过了");
            if (!acc.has("signDates")) acc.add("signDates", new JsonArray());
            acc.getAsJsonArray("signDates").add(today);
            int points = 0;
            for (JsonElement d : signWeek(acc)) if (num(d, "todayFlag", 0) == 1) points = num(d, "points", 0);
            acc.addProperty("points", num(acc, "points", 0) + points);
            st.record("points", obj("userId", str(acc, "id"), "date", today, "points", points, "ruleEventCode", r.s("ruleEventCode"),
                    "functionType", r.s("functionType"), "companyId", r.s("companyId")));
            return ok("签到成功，积分+" + points);
        });
        auth("/consign/m/sysparams/v1/listByParamKey", r -> {
            for (JsonElement p : arr(st.seed, "sysParams")) if (str(p, "paramKey").equals(r.q("paramKey"))) return p;
            return null;
        });
        auth("/consign/m/invitationStaffConfig/v1/curr", r -> {
            JsonObject cfg = inviteConfig(r.q("companyId")), org = Store.orgFor(me(r), r.q("functionType"), r.q("companyId"));
            return merge(copy(cfg, "enableAppInvitation", "enableNonAdministratorInvitation"),
                    obj("inviteeCode", str(me(r), "inviteeCode"), "roleGroupType", str(org, "roleGroupType")));
        });
        anon("/consign/m/invitationStaffConfig/v1/getByInviteeCode", r -> {
            JsonObject inviter = byInviteeCode(r.q("inviteeCode"));
            if (inviter == null || num(inviter, "auditStatus", 1) != 1) throw fail("邀请码无效");
            JsonObject org = Store.orgFor(inviter, "", ""), cfg = inviteConfig(str(org, "companyId"));
            if (!str(cfg, "enableAppInvitation").equals("1")) throw fail("该企业暂未开启邀请");
            return merge(copy(cfg, "enableAppInvitation", "enableNonAdministratorInvitation"), obj("inviteeCode", r.q("inviteeCode"),
                    "companyId", str(org, "companyId"), "companyName", str(org, "companyName"), "shopId", str(o(org, "shop"), "id"),
                    "shopName", str(o(org, "shop"), "name"), "hierarchy", str(org, "hierarchy"), "inviterId", str(inviter, "id"),
                    "inviterName", str(inviter, "name"), "channelId", str(org, "channelId"), "channelName", str(org, "channelName"),
                    "roleGroupType", str(org, "roleGroupType")));
        });
        auth("/content/m/cardRecord/v1/save", r -> {
            JsonObject rec = st.record("cardRecord", r.json().deepCopy());
            rec.addProperty("userId", str(me(r), "id"));
            return str(rec, "recordId");
        });
        auth("/consign/miniApp/WeChatApplet/v1/getCodeByLongSceneAndUpload", r -> {
            String key = st.id("c");
            st.record("codeScene", obj("key", key, "userId", str(me(r), "id"), "page", r.s("page"), "scene", r.s("scene"),
                    "type", r.s("type"), "appId", r.s("appId")));
            return st.base + "code/" + key + ".png";
        });
        auth("/consign/m/serviceRelation/v1/getHeadquarters", r -> {
            JsonObject org = r.session.org != null ? r.session.org : Store.orgFor(me(r), "", "");
            return o(o(st.seed, "headquarters"), str(org, "companyId"));
        });
        auth("/consign/m/message/getMessageConfig", r -> pushSetting(me(r)));
        auth("/consign/m/message/updateMessageConfig", r -> {
            JsonObject acc = me(r), ps = pushSetting(acc), b = r.json();
            if (!str(b, "userId").isEmpty() && !str(b, "userId").equals(str(acc, "id"))) throw fail("只能修改本人的消息设置");
            for (String k : PUSH_KEYS) if (b.has(k)) ps.addProperty(k, num(b, k, 1));
            return ok("设置成功");
        });
        auth("/consign/m/message/createUserDevice", r -> {
            String token = r.s("deviceToken");
            if (token.isEmpty()) throw fail("设备标识为空");
            st.records("device").removeIf(d -> token.equals(str(d, "deviceToken")));
            st.record("device", obj("deviceToken", token, "userId", str(me(r), "id"), "deviceType", r.s("deviceType"),
                    "functionType", r.s("functionType")));
            return ok("操作成功");
        });
    }

    private JsonObject inviteConfig(String companyId) {
        JsonObject all = o(st.seed, "inviteConfigs"), cfg = o(all, companyId);
        return cfg != null ? cfg : o(all, "default") != null ? o(all, "default") : new JsonObject();
    }

    private static JsonObject pushSetting(JsonObject acc) {
        JsonObject ps = o(acc, "pushSetting");
        if (ps == null) {
            ps = obj("id", "ps-" + str(acc, "id"), "userId", str(acc, "id"));
            for (String k : PUSH_KEYS) ps.addProperty(k, 1);
            acc.add("pushSetting", ps);
        }
        return ps;
    }

    /** The 7-day sign-in cycle: days signed in a row so far (status 1) and today's cell (todayFlag 1). */
    private JsonArray signWeek(JsonObject acc) {
        Set<String> dates = new HashSet<>();
        for (JsonElement d : arr(acc, "signDates")) dates.add(d.getAsString());
        LocalDate today = LocalDate.now();
        boolean signedToday = dates.contains(today.toString());
        int streak = 0;
        for (LocalDate d = signedToday ? today : today.minusDays(1); dates.contains(d.toString()); d = d.minusDays(1)) streak++;
        int done = signedToday ? (streak - 1) % 7 + 1 : streak % 7, todayIndex = signedToday ? done : done + 1;
        JsonArray points = arr(st.seed, "pointsPerDay"), out = new JsonArray();
        for (int day = 1; day <= 7; day++)
            out.add(obj("day", day, "dayStr", "第" + day + "天", "points", points.size() >= day ? points.get(day - 1).getAsInt() : 5,
                    "status", day <= done ? 1 : 0, "todayFlag", day == todayIndex ? 1 : 0));
        return out;
    }

    // ---- messages

    private List<JsonObject> notices(String userId, String functionType, Predicate<JsonObject> also) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : st.notices)
            if (userId.equals(str(n, "userId")) && (functionType.isEmpty() || functionType.equals(str(n, "functionType")))
                    && !n.has("deleted") && also.test(n)) out.add(n);
        out.sort(Comparator.comparing((JsonObject n) -> str(n, "createTime")).reversed());
        return out;
    }

    private JsonObject moduleStats(JsonObject module, String userId, String functionType) {
        List<JsonObject> list = notices(userId, functionType, n -> str(n, "noticeModuleCode").equals(str(module, "moduleCode")));
        int unread = 0;
        for (JsonObject n : list) if (num(n, "readFlag", 0) != 1) unread++;
        JsonObject out = copy(module, "moduleCode", "moduleName", "iconUrl", "pageType", "pageUrl");
        out.addProperty("notReadNoticeNums", unread);
        if (!list.isEmpty()) {
            out.addProperty("lastNoticeContent", str(list.get(0), "noticeContent"));
            out.addProperty("lastNoticeCreateTime", str(list.get(0), "createTime"));
        }
        return out;
    }

    private static JsonObject noticeBean(JsonObject n) {
        JsonObject out = copy(n, "id", "noticeContent", "relationId", "createTime", "noticeModuleCode", "noticeTypeCode",
                "noticeTypeName", "url", "invalidState", "operationResult");
        out.addProperty("readFlag", num(n, "readFlag", 0));
        return out;
    }

    private JsonObject myNotice(Req r, String id) {
        for (JsonObject n : st.notices)
            if (str(n, "id").equals(id) && str(n, "userId").equals(str(me(r), "id")) && !n.has("deleted")) return n;
        return null;
    }

    private void messageRoutes() {
        auth("/consign/m/message/v2/getMessageMainV5", r -> {
            JsonArray out = new JsonArray();
            String uid = str(user(r, r.q("userId")), "id"), ft = role(r, r.q("userFunctionType"));
            for (JsonElement m : arr(st.seed, "noticeModules")) out.add(moduleStats(m.getAsJsonObject(), uid, ft));
            return out;
        });
        auth("/consign/m/message/v2/getMessageMainV4", r -> {
            JsonArray out = new JsonArray();
            String uid = str(user(r, r.q("userId")), "id"), ft = role(r, r.q("userFunctionType"));
            for (JsonElement m : arr(st.seed, "noticeModules")) {
                JsonObject group = null;
                for (JsonElement g : out) if (str(g, "messageTypeCode").equals(str(m, "messageTypeCode"))) group = g.getAsJsonObject();
                if (group == null) {
                    group = obj("messageTypeCode", str(m, "messageTypeCode"), "messageTypeName", str(m, "messageTypeName"),
                            "statisticsNoticeModuleVOList", new JsonArray());
                    out.add(group);
                }
                group.getAsJsonArray("statisticsNoticeModuleVOList").add(moduleStats(m.getAsJsonObject(), uid, ft));
            }
            return out;
        });
        auth("/consign/m/message/v2/listNoticeV3", r -> {
            String module = r.s("noticeModuleCode"), kw = r.s("keyword"), from = r.s("timeRangeBegin"), to = r.s("timeRangeEnd");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : notices(str(user(r, r.s("userId")), "id"), role(r, r.s("userFunctionType")), n ->
                    (module.isEmpty() || module.equals(str(n, "noticeModuleCode"))) && str(n, "noticeContent").contains(kw)
                            && (from.isEmpty() || str(n, "createTime").compareTo(from) >= 0)
                            && (to.isEmpty() || str(n, "createTime").substring(0, Math.min(to.length(), str(n, "createTime").length())).compareTo(to) <= 0)))
                list.add(noticeBean(n));
            return page(r, list);
        });
        auth("/consign/m/message/v2/updateNoticeStateV2", r -> {
            JsonObject n = myNotice(r, r.s("id"));
            if (n == null) throw fail("消息不存在");
            n.addProperty("readFlag", 1);
            return ok("操作成功");
        });
        auth("/consign/m/message/v2/batchReadV2", r -> {
            String module = r.s("noticeModuleCode");
            for (JsonObject n : notices(str(me(r), "id"), role(r, r.s("loginUserFunctionType")),
                    n -> module.isEmpty() || module.equals(str(n, "noticeModuleCode")))) n.addProperty("readFlag", 1);
            return ok("已全部标记为已读");
        });
        auth("/consign/m/message/v2/batchDeleteV2", r -> {
            int count = 0;
            for (JsonElement item : arr(r.json(), "messageBatcheItemReqs"))
                for (JsonElement id : arr(item.getAsJsonObject(), "messageIds")) {
                    JsonObject n = id.isJsonNull() ? null : myNotice(r, id.getAsString());
                    if (n != null) {
                        n.addProperty("deleted", true);
                        count++;
                    }
                }
            if (count == 0) throw fail("消息不存在");
            return ok("删除成功");
        });
        auth("/consign/m/message/v2/getRemindNoticeList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : notices(str(user(r, r.q("userId")), "id"), role(r, r.q("functionType")),
                    n -> "REMIND_NOTICE".equals(str(n, "noticeModuleCode"))))
                list.add(obj("id", str(n, "id"), "messageTitle", str(n, "noticeTypeName"), "messageContent", str(n, "noticeContent"),
                        "time", str(n, "createTime"), "read", String.valueOf(num(n, "readFlag", 0)), "noticeModule", str(n, "noticeModuleCode")));
            return page(r, list);
        });
    }

    // ---- main screen: types, guides, popups, evaluation popup, version, banners

    private JsonObject popup(String id) {
        for (JsonElement p : arr(st.seed, "popups")) if (str(p, "id").equals(id)) return p.getAsJsonObject();
        return null;
    }

    /** The newest enabled version record of the platform (records are listed oldest first). */
    private JsonObject latestVersion(String platform) {
        JsonObject best = null;
        for (JsonElement v : arr(st.seed, "versions"))
            if (platform.equalsIgnoreCase(str(v, "platformTypeName")) && num(v, "enableDisableStatus", 1) == 1) best = v.getAsJsonObject();
        return best;
    }

    private List<JsonObject> evaluations(String userId, String functionType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : st.evaluations)
            if (e.get("bad").getAsBoolean() && !e.has("read") && str(e, "userId").equals(userId)
                    && (functionType.isEmpty() || functionType.equals(str(e, "functionType")))) out.add(e);
        return out;
    }

    private void mainScreenRoutes() {
        auth("/consign/m/appVisitPageStatisticsLog/v1/listAllType", r -> arr(st.seed, "pageTypes"));
        auth("/content/m/operationGuide/v1/listAddedGuide", r -> arr(st.seed, "guides"));
        auth("/consign/m/childType/v1/childListByParentCode", r -> arr(o(st.seed, "childTypes"), r.q("parentTypeCode")));
        auth("/content/m/popupWindowInfo/v1/pathQueryPage", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement p : arr(st.seed, "popupPaths"))
                if (r.s("platformTypeId").isEmpty() || str(p, "platformTypeId").equals(r.s("platformTypeId"))) list.add(p.getAsJsonObject());
            return page(r, list);
        });
        auth("/content/m/popupWindowInfo/v1/currByPath", r -> {
            String uid = str(me(r), "id"), ft = role(r, r.s("functionType"));
            for (JsonElement e : arr(st.seed, "popups")) {
                JsonObject p = e.getAsJsonObject();
                JsonArray types = arr(p, "functionTypes");
                if (!str(p, "pathId").equals(r.s("popupWindowPathId")) || types.size() > 0 && !types.toString().contains("\"" + ft + "\""))
                    continue;
                int shows = 0;
                for (JsonObject rec : st.records("popupRecord"))
                    if (str(rec, "type").equals("show") && str(rec, "popupId").equals(str(p, "id")) && str(rec, "userId").equals(uid)) shows++;
                if (num(p, "maxShows", 0) > 0 && shows >= num(p, "maxShows", 0)) continue;
                JsonObject rec = st.record("popupRecord", obj("type", "show", "popupId", str(p, "id"), "userId", uid,
                        "pathId", r.s("popupWindowPathId")));
                JsonObject out = copy(p, "id", "fname", "subTitle", "buttonName", "imgLink", "jump", "imgJumpLink", "appImgJumpLink");
                out.addProperty("recordId", str(rec, "recordId"));
                return out;
            }
            return null;
        });
        auth("/content/m/popupWindowInfo/v1/updateByAddOpenNumber", r -> {
            if (popup(r.s("popupWindowId")) == null) throw fail("弹窗不存在");
            JsonObject rec = st.record("popupRecord", obj("type", "open", "popupId", r.s("popupWindowId"), "userId", str(me(r), "id"),
                    "companyId", r.s("companyId"), "functionType", r.s("functionType"), "userMobile", r.s("userMobile")));
            return str(rec, "recordId");
        });
        auth("/content/m/popupWindowInfo/v1/updateStayTime", r -> {
            for (JsonObject rec : st.records("popupRecord"))
                if (str(rec, "recordId").equals(r.q("recordId"))) {
                    rec.addProperty("stayMillis", System.currentTimeMillis() - rec.get("recordedAt").getAsLong());
                    return ok("操作成功");
                }
            throw fail("记录不存在");
        });
        auth("/consign/m/evaluate/v1/getEvaluatePopup", r -> {
            List<JsonObject> unread = evaluations(str(user(r, r.s("userId")), "id"), role(r, r.s("userFunctionType")));
            JsonObject out = copy(o(st.seed, "evaluatePopup") == null ? new JsonObject() : o(st.seed, "evaluatePopup"),
                    "popupContent", "buttonContent", "popupUrl", "skipUrl");
            out.addProperty("show", unread.isEmpty() ? 0 : 1);
            out.addProperty("unreadEvaluateCount", unread.size());
            if (!unread.isEmpty()) out.addProperty("evaluateId", str(unread.get(unread.size() - 1), "id"));
            return out;
        });
        auth("/consign/m/evaluate/v1/updateBadEvaluateRead", r -> {
            for (JsonObject e : evaluations(str(me(r), "id"), role(r, r.s("userFunctionType")))) e.addProperty("read", true);
            return ok("操作成功");
        });
        anon("/consign/m/appVersionControl/v1/getByPlatformTypeName", r -> {
            JsonObject v = latestVersion(r.q("platformTypeName"));
            if (v == null) return null;
            JsonObject out = v.deepCopy();
            boolean reminded = false;
            if (r.session != null) for (JsonObject rec : st.records("versionRecord"))
                reminded |= str(rec, "userId").equals(r.session.userId) && str(rec, "versionId").equals(str(v, "id"))
                        && str(rec, "date").equals(LocalDate.now().toString());
            out.addProperty("remindFrequencyFlag", !reminded);
            return out;
        });
        auth("/consign/m/appVersionControl/v1/saveRecord", r -> {
            JsonObject v = latestVersion(r.q("platformTypeName"));
            if (v == null) throw fail("暂无版本信息");
            st.record("versionRecord", obj("userId", str(me(r), "id"), "versionId", str(v, "id"),
                    "versionNumber", str(v, "versionNumber"), "date", LocalDate.now().toString()));
            return ok("操作成功");
        });
        auth("/content/m/banner/v1/listAll", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement b : arr(st.seed, "banners"))
                if (r.q("bizType").isEmpty() || str(b, "bizType").equals(r.q("bizType")))
                    out.add(copy(b.getAsJsonObject(), "imgPath", "horizontalType", "verticalType"));
            return out;
        });
        auth("/content/m/product/v1/queryPage", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement p : arr(st.seed, "products"))
                if ((r.s("appAddedState").isEmpty() || str(p, "appAddedState").equals(r.s("appAddedState")))
                        && str(p, "name").contains(r.s("codeName")))
                    list.add(copy(p.getAsJsonObject(), "id", "name", "coverImgPath", "referenceNum"));
            return page(r, list);
        });
    }

    // ---- projects, site sign-in, image labels

    private JsonObject project(String id) {
        for (JsonElement p : arr(st.seed, "projects")) if (str(p, "id").equals(id)) return p.getAsJsonObject();
        throw fail("项目不存在");
    }

    private static boolean scenesMatch(JsonObject label, JsonObject req) {
        String have = str(label, "applyScenes");
        if (have.isEmpty()) return true;
        JsonArray want = arr(req, "applyScenes");
        boolean any = false;
        for (JsonElement w : want) {
            if (w.isJsonNull() || w.getAsString().isEmpty()) continue;
            any = true;
            if (("," + have + ",").contains("," + w.getAsString() + ",")) return true;
        }
        return !any;
    }

    private List<JsonObject> labels(Req r, Predicate<JsonObject> also) {
        List<JsonObject> out = new ArrayList<>();
        String uid = str(me(r), "id");
        for (JsonObject l : st.labels)
            if (num(l, "enabled", 1) == 1 && (num(l, "standardLabel", 1) == 1 || uid.equals(str(l, "createdBy")))
                    && scenesMatch(l, r.json()) && also.test(l))
                out.add(copy(l, "id", "name", "applyScenes", "iconPath", "quoteNum", "enabled", "imageLabelGroupId", "imageLabelGroupName"));
        return out;
    }

    private void workRoutes() {
        auth("/consign/m/project/getProjectDetailInfo", r -> copy(project(r.s("id")), "id", "projectName", "projectAddress",
                "buildingId", "buildingName", "latitude", "longitude"));
        auth("/consign/m/projectBusinessConfig/v1/getByProjectId", r ->
                obj("projectId", r.q("projectId"), "checkDistance", str(project(r.q("projectId")), "checkDistance")));
        auth("/consign/m/project/signIn/v1/countSignNumByProjectId", r -> {
            int n = 0;
            for (JsonObject rec : st.records("signIn"))
                if (str(rec, "projectId").equals(r.q("projectId")) && str(rec, "userId").equals(r.session.userId)
                        && str(rec, "date").equals(LocalDate.now().toString())) n++;
            return n;
        });
        auth("/consign/m/project/signIn/create", r -> {
            project(r.s("projectId"));
            JsonObject rec = st.record("signIn", r.json().deepCopy());
            rec.addProperty("userId", r.session.userId);
            rec.addProperty("date", LocalDate.now().toString());
            rec.addProperty("createTime", Store.now());
            return ok("签到成功");
        });
        auth("/consign/m/project/signInCheck/v1/create", r -> {
            project(r.s("projectId"));
            JsonObject rec = st.record("signInCheck", r.json().deepCopy());
            rec.addProperty("userId", r.session.userId);
            rec.addProperty("auditStatus", 0);
            rec.addProperty("createTime", Store.now());
            return ok("提交成功，审核通过后会自动生成签到记录");
        });
        auth("/consign/m/imageLabel/v1/labelGroupPageList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement g : arr(st.seed, "labelGroups"))
                if (num(g, "enabled", 1) == 1 && scenesMatch(g.getAsJsonObject(), r.json()))
                    list.add(copy(g.getAsJsonObject(), "id", "name", "applyScenes", "iconPath", "quoteNum", "enabled", "groupType"));
            return page(r, list);
        });
        auth("/consign/m/imageLabel/v1/labelPageList", r -> {
            String group = r.s("imageLabelGroupId"), name = r.s("name");
            boolean standardOnly = r.s("standardLabel").equals("1");
            return page(r, labels(r, l -> (group.isEmpty() || group.equals(str(l, "imageLabelGroupId")))
                    && (!standardOnly || num(l, "standardLabel", 1) == 1) && str(l, "name").contains(name)));
        });
        auth("/consign/m/imageLabel/v1/labelTipsPageList", r -> {
            String group = r.s("imageLabelGroupId"), name = r.s("name");
            return page(r, labels(r, l -> !name.isEmpty() && str(l, "name").contains(name)
                    && (group.isEmpty() || group.equals(str(l, "imageLabelGroupId")))));
        });
        auth("/consign/m/imageLabel/v1/recommendLabelPageList", r -> {
            List<JsonObject> list = labels(r, l -> true);
            list.sort(Comparator.comparingInt((JsonObject l) -> num(l, "quoteNum", 0)).reversed());
            return page(r, list);
        });
        auth("/consign/m/imageLabel/v1/create", r -> {
            JsonObject found = null;
            for (JsonElement g : arr(st.seed, "labelGroups")) if (str(g, "id").equals(r.s("imageLabelGroupId"))) found = g.getAsJsonObject();
            JsonObject group = found;
            String name = r.s("name").trim();
            if (group == null) throw fail("标签组不存在");
            if (num(group, "groupType", 0) == 1) throw fail("该标签组不支持自定义标签");
            if (name.isEmpty()) throw fail("请输入标签名称");
            if (!labels(r, l -> str(l, "imageLabelGroupId").equals(str(group, "id")) && str(l, "name").equals(name)).isEmpty())
                throw fail("标签已存在");
            JsonObject l = obj("id", st.id("l"), "name", name, "imageLabelGroupId", str(group, "id"), "imageLabelGroupName",
                    str(group, "name"), "applyScenes", str(group, "applyScenes"), "iconPath", "", "quoteNum", 0, "enabled", 1,
                    "standardLabel", 0, "createdBy", str(me(r), "id"));
            st.labels.add(l);
            return copy(l, "id", "name", "applyScenes", "iconPath", "quoteNum", "enabled", "imageLabelGroupId", "imageLabelGroupName");
        });
    }

    // ---- statistics and logs (write-only for the app; read back through WorkbenchServer.records)

    private JsonObject upsert(String kind, String key, String value) {
        for (JsonObject rec : st.records(kind)) if (!value.isEmpty() && value.equals(str(rec, key))) return rec;
        return st.record(kind, obj(key, value));
    }

    private void logRoutes() {
        anon("/consign/m/appVisitPageStatisticsLog/v1/create", r -> {
            JsonObject rec = merge(upsert("visitLog", "uniqueCode", r.s("uniqueCode")), r.json().deepCopy());
            rec.addProperty("startTime", System.currentTimeMillis());
            return ok("操作成功");
        });
        anon("/consign/m/appVisitPageStatisticsLog/v1/updatePageView", r -> {
            JsonObject rec = upsert("visitLog", "uniqueCode", r.s("uniqueCode"));
            rec.addProperty("pageView", num(rec, "pageView", 0) + 1);
            return ok("操作成功");
        });
        anon("/consign/m/appVisitPageStatisticsLog/v1/update", r -> {
            JsonObject rec = upsert("visitLog", "uniqueCode", r.s("uniqueCode"));
            rec.addProperty("endTime", System.currentTimeMillis());
            if (rec.has("startTime")) rec.addProperty("durationMillis", System.currentTimeMillis() - rec.get("startTime").getAsLong());
            return ok("操作成功");
        });
        anon("/log/m/reportLog/create", r -> {
            String json = Media.decryptReport(r.text());
            if (json == null) throw fail("日志格式错误");
            JsonObject body = JsonParser.parseString(json).getAsJsonObject();
            for (JsonElement e : arr(body, "analysisDTOList")) {
                JsonObject rec = st.record("reportLog", e.getAsJsonObject().deepCopy());
                rec.addProperty("_timestamp", str(body, "_timestamp"));
            }
            return ok("操作成功");
        });
        anon("/consign/m/appPageLoad/log/v1/create", r -> {
            st.record("pageLoadLog", r.json().deepCopy());
            return ok("操作成功");
        });
        anon("/consign/m/appOnlineRecord/v1/createOrUpdate", r -> {
            JsonObject rec = upsert("onlineRecord", "launchCode", r.s("launchCode"));
            int event = num(r.json(), "eventType", 0);
            JsonObject b = r.json().deepCopy();
            b.remove("eventType");
            merge(rec, b).addProperty(event == 0 ? "startTime" : "endTime", System.currentTimeMillis());
            return ok("操作成功");
        });
        auth("/consign/m/messageTemplate/v1/getUrl", r -> {
            for (JsonElement l : arr(st.seed, "smsLinks"))
                if (str(l, "code").equals(r.s("code"))) return copy(l.getAsJsonObject(), "title", "url", "pageCode");
            throw fail("链接已失效");
        });
        auth("/consign/m/messageTemplate/v1/addReadNum", r -> {
            int reads = 1;
            for (JsonObject rec : st.records("smsRead")) if (str(rec, "code").equals(r.q("code"))) reads++;
            st.record("smsRead", obj("code", r.q("code"), "type", r.q("type"), "userId", r.session.userId, "readNum", reads));
            return ok("操作成功");
        });
    }

    // ---- uploads and the files, images and APK served back

    private void fileRoutes() {
        auth("/consign/m/file/common/v1/uploadFile", r -> {
            JsonArray out = new JsonArray();
            for (Media.Part p : Media.multipart(r.ex.getRequestHeaders().getFirst("Content-Type"), r.body))
                if (p.fileName != null) out.add(st.storeFile(p.fileName, p.contentType, p.data, r.query));
            if (out.isEmpty()) throw fail("请选择要上传的文件");
            return out;
        });
        anon("/files/", r -> {
            String[] seg = r.path.split("/");
            JsonObject f = seg.length > 2 ? st.files.get(seg[2]) : null;
            if (f == null) return WorkbenchServer.NOT_FOUND;
            return new Raw(str(f, "contentType"), st.fileBytes.get(str(f, "id")), null);
        });
        anon("/code/", r -> new Raw("image/png", Media.codeImage(r.path.substring(6).replace(".png", "")), null));
        // The file host's share thumbnail (workbench.files.host), as Card2Dialog fetches it.
        anon("/share/card_share.jpg", r -> new Raw("image/jpeg", Media.placeholderJpeg(), null));
        // The H5 bundle's index page: the app compares its buildDate with the page it shows.
        anon("/h5/", r -> new Raw("text/html; charset=utf-8", ("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n<meta name=\"format-detection\" content=\"telephone=no\">\n"
                + "<meta name=\"renderer\" content=\"webkit\">\n<meta name=\"description\" content=\"workbench\">\n"
                + "<meta name=\"buildDate\" content=\"" + str(st.seed, "h5BuildDate") + "\">\n</head>\n<body><div id=\"app\"></div></body>\n</html>\n")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8), null));
        anon("/download/", r -> {
            for (JsonElement v : arr(st.seed, "versions"))
                if (str(v, "downloadLink").equals(st.base + r.path.substring(1))) {
                    String name = r.path.substring(10);
                    return new Raw("application/vnd.android.package-archive", Media.apk(name), name);
                }
            return WorkbenchServer.NOT_FOUND;
        });
    }
}
