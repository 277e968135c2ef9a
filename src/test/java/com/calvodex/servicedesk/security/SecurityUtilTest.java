package com.calvodex.servicedesk.security;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.TestData;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityUtilTest {

	private static SecurityUtil util;

	@BeforeAll
	static void setUp() throws Exception {
		GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("SAMESITECOOKIE", "SECURITY_SETTINGS", "None");
		TestData.save("AttachmentConfig", "PARAMETER", "CustomExtenstionsAndTypes", "PARAMVALUE", "{\"PDF\":[\"application/x-custom-pdf\"],\"abc\":[\"text/abc\"]}");
		util = SecurityUtil.getInstance();
	}

	@Test
	void encryptedParamsRoundTrip() {
		String key = util.encryptParamValues(Map.of("reqId", "42", "mode", "view"), 3, 5L);
		assertEquals(Map.of("reqId", "42", "mode", "view"), util.decryptParamValues(key));
		assertNull(util.decryptParamValues("unknown"));
		assertNull(util.encryptParamValues(new HashMap<>(), 3));
	}

	@Test
	void urlIdAndKey() {
		String key = util.encryptParamValues(Map.of("a", "1"), null);
		Long urlId = util.getUrlId(key);
		assertNotNull(urlId);
		assertEquals(key, util.getEncodeKey(urlId));
		assertNull(util.getUrlId("unknown"));
		assertNull(util.getEncodeKey(-1L));
	}

	@Test
	void decryptsWhatTheClientEncrypted() throws Exception {
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(util.getPublicKey())));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(key);
		new SecureRandom().nextBytes(iv);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		String data = Base64.getEncoder().encodeToString(aes.doFinal("form data".getBytes(StandardCharsets.UTF_8)));
		String encryptedKey = Base64.getEncoder().encodeToString(rsa.doFinal(Base64.getEncoder().encode(key)));
		String encryptedIV = Base64.getEncoder().encodeToString(rsa.doFinal(Base64.getEncoder().encode(iv)));
		assertEquals("form data", util.decryptAES(data, encryptedKey, encryptedIV));

		String password = Base64.getEncoder().encodeToString(rsa.doFinal("s3cret".getBytes(StandardCharsets.UTF_8)));
		assertEquals("s3cret", util.decryptDataWithRSA(password));
		assertEquals("", util.decryptDataWithRSA(""));
		assertNull(util.decryptDataWithRSA(null));
	}

	@Test
	void whitelistKeepsSupertypesAndAddsCustomTypes() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(16);
		CyclicBarrier together = new CyclicBarrier(16);
		List<Future<Map<String, List<String>>>> loads = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			loads.add(threads.submit(() -> { together.await(); return util.getExtnVsMimeTypeList(); }));
		}
		Map<String, List<String>> types = loads.get(0).get();
		for (Future<Map<String, List<String>>> load : loads) {
			assertSame(types, load.get());
		}
		threads.shutdown();
		assertTrue(types.get("html").containsAll(List.of(Pattern.quote("text/html"), Pattern.quote("text/plain"))));
		assertTrue(types.get("pdf").containsAll(List.of(Pattern.quote("application/pdf"), Pattern.quote("application/x-custom-pdf"))));
		assertEquals(List.of(Pattern.quote("text/abc")), types.get("abc"));
	}

	@Test
	void cleansInput() throws Exception {
		assertEquals("__etc_passwd", util.removeDirectoryTraversalChars("../etc/passwd\u0000"));
		assertEquals("hostpath", util.removeURLCharacters("host#/path?&"));
		assertEquals("ls rm -rf HOME", util.removeOSCommandInjectionChars("ls; rm -rf $HOME|`\\"));
		assertEquals("sec********ord", util.getMaskedContent("secretpassword"));
		assertEquals("abcd", util.getMaskedContent("abcd"));
	}

	@Test
	void sameSiteNoneIsWithheldOverHttp() {
		assertEquals("None", util.getSameSiteValue(false));
		assertNull(util.getSameSiteValue(true));
	}
}
