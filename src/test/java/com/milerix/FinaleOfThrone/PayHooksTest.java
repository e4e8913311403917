/*
 * Each test makes one engine Goto call, runs the main looper once, and checks engine.log for the
 * answer.
 */
package com.milerix.FinaleOfThrone;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.alipay.AlipayBilling;

/**
 * QQ login, Alipay and UnionPay, from the engine's Goto calls to what reaches the engine.
 */
public class PayHooksTest extends GameTestBase {
	@Test
	public void qqLoginHandsTheTokenToTheEngine() throws Exception {
		JNI.GotoQQLogin();
		idle();
		// Only the qq- prefix of the token is checked.
		assertTrue(engineLog().contains("nativeSetSinaWeiboToken qq-"));
	}

	@Test
	public void alipayTellsTheEngineThePaidOrder() throws Exception {
		// Marking the order paid first makes the Alipay result come back true.
		AlipayBilling.setPaid("order-1");
		JNI.GotoAlixPay(30, "order-1");
		idle();
		assertTrue(engineLog().contains("nativeUniSdkPayCallBack true\n"));
	}

	@Test
	public void unionPayHandsTheUnpaidResultToTheEngine() throws Exception {
		JNI.GotoUnionPay("order-2");
		idle();
		assertTrue(engineLog().contains("nativeSetUnionResult fail\n"));
	}
}
