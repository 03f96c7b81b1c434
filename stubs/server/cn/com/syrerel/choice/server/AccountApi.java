/*
 * Part of the stand-in for the app company's servers (see ChoiceServer): the passport (login,
 * sessions, SMS codes, phone binding, passwords), the captcha host, user info and the upload host.
 */
package cn.com.syrerel.choice.server;

import cn.com.syrerel.choice.server.ChoiceServer.Req;
import cn.com.syrerel.choice.server.ChoiceServer.Res;
import cn.com.syrerel.choice.server.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;

import static cn.com.syrerel.choice.server.ChoiceServer.obj;

class AccountApi {

    private static final String P = "/passport3";

    static void routes(ChoiceServer s, Store st) {
        s.on(P + "/rest/login.jsp", r -> login(st, r));
        s.on(P + "/passport/session.jsp", r -> {
            String session = r.cookies.get(Store.SESSION_COOKIE);
            if (st.userBySession(session) == null) {
                return Res.json(obj("status", -1, "msg", "Unauthorized")).code(401);
            }
            return obj("status", 0, "expiryAt", st.sessionExpiry.get(session), "userId", st.sessions.get(session));
        });
        s.on(P + "/passport/mobile_login.jsp", r -> mobileLogin(st, r));
        s.on(P + "/api/login_xauth.jsp", r -> {
            String userId = st.openBindings.get(r.p("type") + ":" + r.p("open_account_id"));
            if (r.p("open_account_id").isEmpty() || userId == null) {
                return obj("status", 1, "desc", "该帐号未绑定");
            }
            User u = st.user(userId);
            return obj("status", 0, "user_id", u.id, "session", st.newSession(u), "cmu", u.nickName);
        });
        s.on(P + "/api/registerOpen4App.jsp", r -> {
            if (r.p("open_account_id").isEmpty()) {
                return obj("status", 1, "desc", "缺少第三方帐号");
            }
            User u = st.newUser(r.p("screen_name").isEmpty() ? "网友" + st.nextUserId : r.p("screen_name"));
            st.openBindings.put(r.p("type") + ":" + r.p("open_account_id"), u.id);
            return obj("status", 0, "accountId", u.id, "session", st.newSession(u), "cmu", u.nickName);
        });
        s.on(P + "/api/register.jsp", r -> {
            if (!imageCaptchaOk(st, r)) {
                return obj("status", 12, "desc", "验证码错误");
            }
            String bad = checkNewAccount(st, r);
            if (bad != null) {
                return obj("status", 1, "desc", bad);
            }
            if (!r.p("email").contains("@") || emailTaken(st, r.p("email"))) {
                return obj("status", 1, "desc", "邮箱不可用");
            }
            User u = st.newUser(r.p("username"));
            u.username = r.p("username");
            u.password = r.p("password");
            u.email = r.p("email");
            return obj("status", 0, "desc", "注册成功", "accountId", u.id);
        });
        s.on(P + "/api/registerForMobile.jsp", r -> {
            if (st.userByPhone(r.p("mobile")) != null) {
                return obj("status", 43, "desc", "手机号已注册");
            }
            if (!smsOk(st, r.p("mobile"), r.p("mobileVCode"))) {
                return obj("status", 2, "desc", "短信验证码错误");
            }
            String bad = checkNewAccount(st, r);
            if (bad != null) {
                return obj("status", 1, "desc", bad);
            }
            User u = st.newUser(r.p("username"));
            u.username = r.p("username");
            u.password = r.p("password");
            u.phone = r.p("mobile");
            return obj("status", 0, "desc", "注册成功", "accountId", u.id);
        });
        s.on(P + "/api/validate_account.jsp", r -> {
            String name = r.p("username");
            if (name.length() > 20) {
                return obj("status", 3, "desc", "用户名过长");
            }
            if (name.isEmpty() || !name.matches("[\\w\\u4e00-\\u9fa5]+")) {
                return obj("status", 4, "desc", "用户名含非法字符");
            }
            return userByName(st, name) != null ? obj("status", 1, "desc", "用户名已存在") : obj("status", 0, "desc", "可以使用");
        });
        s.on(P + "/api/validate_mobile.jsp", r -> {
            User holder = st.userByPhone(r.p("mobile"));
            if (holder == null) {
                return obj("status", 0, "desc", "手机号可用");
            }
            // A number held by a full account (with a password) can't be moved to another one.
            return obj("status", 43, "desc", "手机号已注册", "overBind", holder.password != null ? 1 : 0);
        });
        s.on(P + "/api/validateMobile.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return obj("status", -1, "desc", "请先登录");
            }
            return u.phone.equals(r.p("mobile")) ? obj("status", 0, "desc", "手机号正确")
                    : obj("status", -1, "desc", "请输入当前帐号绑定的手机号");
        });
        s.on(P + "/api/validate_email.jsp", r -> emailTaken(st, r.p("email"))
                ? obj("status", 1, "desc", "邮箱已注册") : obj("status", 0, "desc", "邮箱可用"));
        s.on(P + "/api/send_activate_email.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return obj("status", -1, "desc", "请先登录");
            }
            return u.email.isEmpty() ? obj("status", 2, "desc", "帐号没有邮箱") : obj("status", 0, "desc", "激活邮件已发送");
        });
        s.on(P + "/api/sendVerificationCode.jsp", r -> sendCode(st, r, false));
        s.on(P + "/api/sendVerificationCode2.jsp", r -> sendCode(st, r, true));
        s.on(P + "/api/mobile_bind2.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return obj("code", -1, "message", "请先登录");
            }
            if ("check".equals(r.p("act"))) {
                // code 0 tells the app the account still needs a phone number.
                return u.phone.isEmpty() ? obj("code", 0, "message", "帐号未绑定手机") : obj("code", 1, "message", "帐号已绑定手机");
            }
            String mobile = r.p("mobile");
            User holder = st.userByPhone(mobile);
            if (holder != null && holder != u) {
                return obj("code", 43, "message", "该手机号码已注册");
            }
            if (!smsOk(st, mobile, r.p("verificationCode"))) {
                return obj("code", 2, "message", "验证码错误");
            }
            u.phone = mobile;
            return obj("code", 0, "message", "绑定成功");
        });
        s.on(P + "/api/mobile_over_bind.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return obj("code", -1, "message", "请先登录");
            }
            String mobile = r.p("mobile");
            User holder = st.userByPhone(mobile);
            if (holder != null && holder != u && holder.password != null) {
                return obj("code", 44, "message", "该手机号码不能换绑");
            }
            if (!smsOk(st, mobile, r.p("verificationCode"))) {
                return obj("code", 2, "message", "验证码错误");
            }
            if (holder != null) {
                holder.phone = "";
            }
            u.phone = mobile;
            return obj("code", 0, "message", "绑定成功");
        });
        s.on(P + "/api/change_password.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return obj("status", -1, "desc", "请先登录");
            }
            if (!imageCaptchaOk(st, r)) {
                return obj("status", 12, "desc", "验证码错误");
            }
            if (u.password == null || !u.password.equals(r.p("password"))) {
                return obj("status", 3, "desc", "原密码错误");
            }
            String bad = checkPassword(r.p("newPassword"), r.p("newPasswordConfirm"));
            if (bad != null) {
                return obj("status", 4, "desc", bad);
            }
            u.password = r.p("newPassword");
            return obj("status", 0, "desc", "密码修改成功");
        });
        s.on(P + "/api/reset_password.jsp", r -> {
            String mobile = st.smsTokens.get(r.p("token"));
            User u = mobile == null ? null : st.userByPhone(mobile);
            if (u == null) {
                return obj("status", 1, "desc", "验证已失效，请重新获取验证码");
            }
            String bad = checkPassword(r.p("password"), r.p("passwordConfirm"));
            if (bad != null) {
                return obj("status", 4, "desc", bad);
            }
            st.smsTokens.remove(r.p("token"));
            u.password = r.p("password");
            st.loginFailures.remove(u.id);
            return obj("status", 0, "desc", "密码设置成功");
        });
        s.on(P + "/api/isFastLoginAndNotResetPwd.jsp", r -> {
            User u = r.user();
            return u == null ? obj("status", -1, "desc", "请先登录") : obj("status", 0, "result", u.password == null);
        });

        // captcha host
        s.on("/captcha/v.jpg", r -> {
            String id = st.hex(8);
            String text = st.digits(4);
            st.imageCaptchas.put(id, text);
            st.lastImageCaptcha = id;
            return Res.image(Png.text(text)).cookie(Store.IMAGE_CAPTCHA_COOKIE, id);
        });
        s.on("/captcha/captcha_flush.jsp", r -> {
            String id = st.hex(8);
            Store.TapCaptcha c = new Store.TapCaptcha();
            int[] zones = {0, 1, 2, 3, 4, 5};
            int[] digits = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
            shuffle(st, zones);
            shuffle(st, digits);
            System.arraycopy(digits, 0, c.symbols, 0, 6);
            System.arraycopy(zones, 0, c.zones, 0, 3);
            st.tapCaptchas.put(id, c);
            st.lastTapCaptcha = id;
            return Res.json(obj("code", 0)).cookie(Store.TAP_CAPTCHA_COOKIE, id);
        });
        s.on("/captcha/captchaThumb", r -> {
            Store.TapCaptcha c = st.tapCaptchas.get(r.cookies.get(Store.TAP_CAPTCHA_COOKIE));
            if (c == null) {
                return Res.json(obj("code", 2, "message", "验证码已过期")).code(404);
            }
            // The digits to tap, in order.
            Png png = new Png(96, 40, 0xFFFFFF);
            for (int i = 0; i < 3; i++) {
                png.digit(c.symbols[c.zones[i]], 18 + 30 * i, 20, 5, 0x333333);
            }
            return Res.image(png.encode());
        });
        s.on("/captcha/captchaImg", r -> {
            Store.TapCaptcha c = st.tapCaptchas.get(r.cookies.get(Store.TAP_CAPTCHA_COOKIE));
            if (c == null) {
                return Res.json(obj("code", 2, "message", "验证码已过期")).code(404);
            }
            Png png = new Png(212, 138, 0xE8E0CC);
            for (int z = 0; z < 6; z++) {
                png.digit(c.symbols[z], Store.ZONE_X[z % 3], Store.ZONE_Y[z / 3], 6, 0x7A3B20);
            }
            return Res.image(png.encode());
        });
        s.on("/captcha/captcha_check.jsp", r -> {
            Store.TapCaptcha c = st.tapCaptchas.get(r.cookies.get(Store.TAP_CAPTCHA_COOKIE));
            if (c == null) {
                return obj("code", 2, "message", "验证码已过期，请刷新");
            }
            if (++c.tries > 5) {
                st.tapCaptchas.remove(r.cookies.get(Store.TAP_CAPTCHA_COOKIE));
                return obj("code", 2, "message", "尝试次数过多，请刷新");
            }
            String[] xy = r.p("captcha_point").split(",");
            boolean right = xy.length == 6;
            for (int i = 0; right && i < 3; i++) {
                try {
                    int x = Integer.parseInt(xy[2 * i].trim());
                    int y = Integer.parseInt(xy[2 * i + 1].trim());
                    int z = c.zones[i];
                    right = Math.abs(x - Store.ZONE_X[z % 3]) <= 20 && Math.abs(y - Store.ZONE_Y[z / 3]) <= 20;
                } catch (NumberFormatException e) {
                    right = false;
                }
            }
            if (!right) {
                return obj("code", 1, "message", "验证失败");
            }
            c.verified = true;
            return obj("code", 0, "message", "验证通过");
        });

        // user info and uploads
        s.on("/x/choice-choice/app/getUserInfo.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return obj("status", -1, "msg", "请先登录");
            }
            return obj("status", 0, "phoneNumber", u.phone, "data", userInfo(st, u));
        });
        s.on("/upload_head.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return obj("retCode", -1, "msg", "请先登录");
            }
            byte[] image = r.files.containsKey("image") ? r.files.get("image") : r.files.get("file");
            if (image == null || image.length == 0) {
                return obj("retCode", 1, "msg", "没有图片");
            }
            u.avatar = image;
            return obj("retCode", 0, "msg", "上传成功", "url", st.headUrl(u));
        });
        s.on("/upload_quick.jsp", r -> {
            JsonArray files = new JsonArray();
            for (byte[] f : r.files.values()) {
                String name = (st.uploads.size() + 1) + ".jpg";
                st.uploads.put(name, f);
                files.add(obj("isorg", 1, "url", "https://upc.portal.example/uploads/" + name));
            }
            return files.size() == 0 ? obj("retCode", 1, "msg", "没有文件") : obj("retCode", 0, "files", files);
        });
        s.onPrefix("/uploads/", r -> {
            byte[] f = st.uploads.get(r.path.substring("/uploads/".length()));
            return f == null ? Res.json(obj("status", -1, "msg", "not found")).code(404) : Res.image(f);
        });
        s.onPrefix("/images/upload/upc/face/", r -> {
            String last = r.path.substring(r.path.lastIndexOf('/') + 1);
            User u = st.user(last.contains("_") ? last.substring(0, last.indexOf('_')) : last);
            return Res.image(u != null && u.avatar != null ? u.avatar : Png.picture(r.path));
        });
    }

    private static Object login(Store st, Req r) {
        User u = userByName(st, r.p("username"));
        if (u == null) {
            return obj("status", 2, "desc", "用户不存在");
        }
        int fails = st.loginFailures.getOrDefault(u.id, 0);
        if (fails >= 3) {
            // After three failures the image captcha (GET_CAPTCHA) has to come with the password.
            String key = r.cookies.get(Store.IMAGE_CAPTCHA_COOKIE);
            if (r.p("captcha").isEmpty() || key == null) {
                return obj("status", 4, "desc", "失败超过3次，请输入验证码");
            }
            String text = st.imageCaptchas.remove(key);
            if (text == null) {
                return obj("status", 6, "desc", "验证码失效");
            }
            if (!text.equalsIgnoreCase(r.p("captcha"))) {
                return obj("status", 7, "desc", "验证码错误");
            }
        }
        if (u.password == null || !u.password.equals(r.params.get("password"))) {
            st.loginFailures.put(u.id, fails + 1);
            return obj("status", fails + 1 >= 3 ? 4 : 3, "desc", "帐号或密码错误");
        }
        st.loginFailures.remove(u.id);
        String session = st.newSession(u);
        return Res.json(obj("status", 0, "session", session, "userId", u.id))
                .cookie(Store.SESSION_COOKIE, session).cookie("cmu", u.id);
    }

    private static Object mobileLogin(Store st, Req r) {
        String mobile = r.p("mobile");
        if (!st.sms.containsKey(mobile)) {
            return obj("status", 1, "message", "请先获取验证码");
        }
        if (!smsOk(st, mobile, r.p("mobileVCode"))) {
            return obj("status", 2, "message", "验证码错误");
        }
        User u = st.userByPhone(mobile);
        if (u == null) {
            // A new number signs up on the spot, without a password.
            u = st.newUser("手机用户" + mobile.substring(mobile.length() - 4));
            u.phone = mobile;
        }
        String session = st.newSession(u);
        return Res.json(obj("status", 0, "accountId", u.id, "message", "登录成功"))
                .cookie(Store.SESSION_COOKIE, session).cookie("cmu", u.id);
    }

    /**
     * act=check checks a code and hands back a token in "message"; any other act sends a code.
     * The second endpoint (free login) first wants a passed tap captcha or the image captcha.
     */
    private static Object sendCode(Store st, Req r, boolean needCaptcha) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return obj("code", 1, "message", "手机号码格式不正确");
        }
        if ("check".equals(r.p("act"))) {
            if (!smsOk(st, mobile, r.p("verificationCode"))) {
                return obj("code", 2, "message", "验证码错误");
            }
            String token = st.hex(12);
            st.smsTokens.put(token, mobile);
            return obj("code", 0, "message", token);
        }
        if (needCaptcha) {
            Store.TapCaptcha tap = st.tapCaptchas.get(r.cookies.get(Store.TAP_CAPTCHA_COOKIE));
            if (tap != null && tap.verified) {
                st.tapCaptchas.remove(r.cookies.get(Store.TAP_CAPTCHA_COOKIE));
            } else if (r.p("captcha").isEmpty()) {
                return obj("code", -2, "message", "请输入图片验证码");
            } else if (!imageCaptchaOk(st, r)) {
                return obj("code", -2, "message", "验证码不正确");
            }
        }
        st.sms.put(mobile, st.digits(6));
        return obj("code", 0, "message", "验证码已发送");
    }

    /** Checks the SMS code and uses it up. */
    static boolean smsOk(Store st, String mobile, String code) {
        String sent = st.sms.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        st.sms.remove(mobile);
        return true;
    }

    /** Checks the "captcha" parameter against the image captcha of the request's cookie, once. */
    private static boolean imageCaptchaOk(Store st, Req r) {
        String key = r.cookies.get(Store.IMAGE_CAPTCHA_COOKIE);
        String text = key == null ? null : st.imageCaptchas.remove(key);
        return text != null && text.equalsIgnoreCase(r.p("captcha"));
    }

    private static User userByName(Store st, String name) {
        for (User u : st.users.values()) {
            if (!name.isEmpty() && (name.equals(u.username) || name.equals(u.phone) || name.equals(u.email))) {
                return u;
            }
        }
        return null;
    }

    private static boolean emailTaken(Store st, String email) {
        return !email.isEmpty() && userByName(st, email) != null;
    }

    private static String checkNewAccount(Store st, Req r) {
        if (r.p("username").isEmpty() || userByName(st, r.p("username")) != null) {
            return "用户名已存在";
        }
        return checkPassword(r.p("password"), r.p("passwordConfirm"));
    }

    private static String checkPassword(String password, String confirm) {
        if (password.length() < 6 || password.length() > 16) {
            return "密码长度应为6-16位";
        }
        return password.equals(confirm) ? null : "两次输入的密码不一致";
    }

    private static void shuffle(Store st, int[] a) {
        for (int i = a.length - 1; i > 0; i--) {
            int j = st.random.nextInt(i + 1);
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    static JsonObject userInfo(Store st, User u) {
        int age = 0;
        try {
            age = Period.between(LocalDate.parse(u.birthday), st.today).getYears();
        } catch (Exception ignored) {
            // no birthday yet
        }
        int filled = 0;
        for (String v : new String[]{u.nickName, u.sex == 0 ? "" : "x", u.birthday, u.city, u.phone,
                u.avatar == null ? "" : "x"}) {
            if (!v.isEmpty()) {
                filled++;
            }
        }
        return obj("phoneNumber", u.phone, "nickName", u.nickName, "percent", filled * 100 / 6,
                "headUrl", st.headUrl(u), "sex", String.valueOf(u.sex), "birthday", u.birthday, "age", age,
                "city", u.city, "useProject", "", "likeProject", "", "signature", u.signature, "noUse", 0,
                "score", u.score, "userTypeImage", new JsonArray());
    }
}
