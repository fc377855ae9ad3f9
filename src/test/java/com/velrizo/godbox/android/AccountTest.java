/*
 * Exercises the account flows end to end from the page side. Each call goes through H5Plugin into
 * the app, over the socket to the local test server, and back as the callback message. Names and
 * phone numbers come from unique(), so tests sharing one server don't reuse them. raw() registers
 * or logs in accounts over a second connection. The asserted values are the literal answer texts.
 */
package com.velrizo.godbox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrizo.godbox.android.socket.ClientHander;
import com.velrizo.godbox.android.socket.SocketClient;
import com.velrizo.godbox.android.util.CommonUtil;
import com.velrizo.smart6.phone.H5Plugin.DataHanlderUtil;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	/**
	 * Values are pasted into the object literal unescaped, so they must not contain a quote.
	 */
	private String login(String user, String pwd) throws Exception {
		return call("userLogin", "{account:'" + user + "',pwd:'" + pwd + "'}");
	}

	@Test
	public void loginAnswersAndStoredAccount() throws Exception {
		String user = unique("user"), other = unique("user");
		raw("Register:2:" + user + ":pw:" + unique("138") + ":");
		assertEquals("用户不存在", login(unique("nobody"), "pw"));
		assertEquals("密码错误", login(user, "bad"));
		// Failed logins store nothing: getusermsg stays empty until the first success, and after
		// it answers "user:password".
		assertEquals("", call("getusermsg", null));
		assertEquals("Success", login(user, "pw"));
		assertEquals(user + ":pw", call("getusermsg", null));
		assertEquals(user, call("getusernamemsg", null));
		assertEquals("1", call("isSubAccount", null));
		// other is logged in over the raw connection first, so the page's login for that account
		// gets the already-online answer.
		raw("Register:2:" + other + ":pw:" + unique("138") + ":", "Login:2:" + other + ":pw:1");
		assertEquals("用户已在线", login(other, "pw"));
	}

	@Test
	public void storedAccountLogsInAgainOnReconnect() throws Exception {
		String user = login();
		// Dropping the link makes the server see the user leave. The new connect then logs in
		// again on its own with the stored account.
		SocketClient.closeSocket();
		await(() -> !server.online(user));
		SocketClient.connect();
		await(() -> server.online(user));
	}

	@Test
	public void passwordChangeAndSignOut() throws Exception {
		String user = login();
		assertEquals("旧密码错误", call("addSubUserData", "{oldPwd:'bad',newPwd:'pw2'}"));
		// After the change the stored password is cleared, and the test waits for the link before
		// logging in with the new password.
		assertEquals("修改成功", call("addSubUserData", "{oldPwd:'pw',newPwd:'pw2'}"));
		assertNull(CommonUtil.getDefaultPawd(activity));
		await(() -> ClientHander.getConnectState());
		assertEquals("Success", login(user, "pw2"));
		// Signing out answers an empty message, keeps the stored user name and drops the password,
		// while the socket stays connected.
		assertEquals("", call("exitLogin", null));
		assertNull(CommonUtil.getDefaultPawd(activity));
		assertEquals(user, CommonUtil.getDefaultUser(activity));
		await(() -> ClientHander.getConnectState() && !server.online(user));
	}

	@Test
	public void registrationByPhone() throws Exception {
		String phone = unique("139");
		assertEquals("phoneSuccess", call("checkPhoneReg", "{phoneNumber:'" + phone + "'}"));
		String reg = "{phone:'" + phone + "',pwd:'pw',vcode:'";
		assertEquals("验证码错误", call("userReg", reg + "0'}"));
		// The check step stores the code and its time in DataHanlderUtil.phoneCode and
		// phoneCodeTime, which the test reads and ages directly.
		String code = DataHanlderUtil.phoneCode;
		assertEquals("userRegSuccess", call("userReg", reg + code + "'}"));
		assertEquals("注册时返回手机已注册过", call("userReg", reg + code + "'}"));
		assertEquals("PhoneHave", call("checkPhoneReg", "{phoneNumber:'" + phone + "'}"));
		String taken = unique("139");
		raw("Register:2:" + taken + ":pw:" + taken + ":parent");
		assertEquals("用户已经注册过", call("userReg", "{phone:'" + taken + "',pwd:'pw',vcode:'" + code + "'}"));
		// Moving the code's time 121000 ms into the past makes userReg treat the code as expired.
		DataHanlderUtil.phoneCodeTime = System.currentTimeMillis() - 121000;
		assertEquals("验证码过期", call("userReg", reg + code + "'}"));
		assertEquals("Success", login(phone, "pw"));
	}

	@Test
	public void passwordRecoveryByPhone() throws Exception {
		String user = unique("user"), phone = unique("137");
		raw("Register:2:" + user + ":pw:" + phone + ":");
		// findPwdPhone answers PhoneHave for a number that has no account, the reverse of
		// checkPhoneReg.
		assertEquals("PhoneHave", call("findPwdPhone", "{phoneNumber:'" + unique("136") + "'}"));
		assertEquals("phoneSuccess", call("findPwdPhone", "{phoneNumber:'" + phone + "'}"));
		String recover = "{phoneNumber:'" + phone + "',pwd:'new',vcode:'";
		assertEquals("验证码错误", call("phonefindPwd", recover + "0'}"));
		// A correct code sets the new password and answers with the account's user name.
		assertEquals(user, call("phonefindPwd", recover + DataHanlderUtil.phoneCode + "'}"));
		assertEquals("Success", login(user, "new"));
	}

	@Test
	public void subAccounts() throws Exception {
		String user = login(), child = unique("child");
		String add = "{loginName:'" + child + "',password:'cp'}";
		// The child is created under the logged-in main account, and adding the same name a second
		// time is refused. The main account logs back in before it deletes the child.
		assertEquals("userRegSuccess", call("addchildUserData", add));
		assertEquals("用户已存在", call("addchildUserData", add));
		assertEquals(child, call("getchilddata", null));
		assertEquals("Success", login(child, "cp"));
		assertEquals("2", call("isSubAccount", null));
		assertEquals("Success", login(user, "pw"));
		assertEquals("", call("delSubUserData", "{loginName:'" + child + "'}"));
		assertTrue(call("getchilddata", null).isEmpty());
	}
}
