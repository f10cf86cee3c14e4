/*
 * Checks how `PermissionType.getPermissionType` maps a permission string to a group.
 */
package com.nhn.android.nstore.main.myphonemanager.api.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The app manager groups other apps' permissions by these rules (job 11). */
public class PermissionTypeTest {

    @Test
    public void groupsPermissionsByTheFirstMatchingCategory() {
        assertEquals(PermissionType.PERMISSION_CALL, PermissionType.getPermissionType("android.permission.CALL_PHONE"));
        // The call log permission lands in the contact group, even though it mentions calls.
        assertEquals(PermissionType.PERMISSION_CONTACT, PermissionType.getPermissionType("android.permission.READ_CALL_LOG"));
        assertEquals(PermissionType.PERMISSION_NETWORK, PermissionType.getPermissionType("android.permission.INTERNET"));
    }

    @Test
    public void unknownOrNullPermissionHasNoCategory() {
        // Matching is case-sensitive, so a lowercase name gets no group, and neither does `null`.
        assertNull(PermissionType.getPermissionType("android.permission.call_phone"));
        assertNull(PermissionType.getPermissionType(null));
    }
}
