/*
 * Round-trips a UsersPojo with a nested address through JSONUtils.toJson and toObject, and fixes
 * the exact JSON layout. It decodes a JSON list into UsersPojo elements through the two-class
 * toObject overload, and expects UtilsException for truncated input.
 */
package com.veltanex.utils.cmutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.veltanex.utils.cmutils.exception.UtilsException;
import com.veltanex.utils.cmutils.pojo.UserAddPojo;
import com.veltanex.utils.cmutils.pojo.UsersPojo;

class JSONUtilsTest {

	@Test
	void objectsAndListsGoToJsonAndBack() throws Exception {
		UsersPojo user = new UsersPojo(7, "Ann", new UserAddPojo("Main St", "4B"));
		String json = JSONUtils.toJson(user);
		// The expected string fixes the property order: id, name and address, then street before
		// suite.
		assertEquals("{\"id\":7,\"name\":\"Ann\",\"address\":{\"street\":\"Main St\",\"suite\":\"4B\"}}", json);
		UsersPojo back = JSONUtils.toObject(UsersPojo.class, json);
		assertEquals(user.toString(), back.toString());

		List<UsersPojo> users = JSONUtils.toObject(List.class, UsersPojo.class, JSONUtils.toJson(List.of(user, user)));
		assertEquals(2, users.size());
		assertEquals(user.toString(), users.get(1).toString());

		// The input ends after the colon, so parsing fails; the failure must reach the caller as
		// UtilsException, not as a parser exception.
		assertThrows(UtilsException.class, () -> JSONUtils.toObject(UsersPojo.class, "{\"id\":"));
	}
}
