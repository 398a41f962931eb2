/*
 * Lists the twenty-nine lock operation kinds that BleSession stores in its operation field. The
 * constants carry no data or behaviour, so each one's meaning lies in the code that switches on
 * them.
 */
package com.mivorix.changehome.entity;

public enum Operation {
    SCAN_LOCKS,
    INIT_LOCK,
    DELETE_LOCK,
    UNLOCK,
    LOCK,
    RESET_KEYBOARD_PASSWORD,
    RESET_EKEY,
    SET_LOCK_TIME,
    GET_LOCK_TIME,
    GET_OPERATE_LOG,
    LOCKCAR_UP,
    LOCKCAR_DOWN,
    SET_ADMIN_KEYBOARD_PASSWORD,
    SET_DELETE_PASSWORD,
    CHECK_LOCKTIME,
    MODIFY_KEYNAME,
    DELETE_KEYBOARD_PWD,
    GET_LOCK_VERSION_INFO,
    ADD_PASSCODE,
    SEARCH_AUTO_LOCK_TIME,
    MODIFY_AUTO_LOCK_TIME,
    MODIFY_KEYBOARD_PASSWORD,
    REMOTE_UNLOCK_SWITCH,
    ADD_IC_CARD,
    MODIFY_IC_CARD_PERIOD,
    DELETE_IC_CARD,
    CLEAR_IC_CARDS,
    SEARCH_IC_CARDS,
    GET_LOCK_BATTERY
}
