// Stand-in for the QQ sign-in service: signing in succeeds at once with a made-up token.
package stubs.qq;

import java.util.UUID;

public class QQSignIn {
	public static String signIn() {
		return "qq-" + UUID.randomUUID();
	}
}
