/*
 * Static builders of the byte packets an updater writes to the bracelet and compares with its
 * answers, plus hex and screen-width helpers. OTA packets come from two private shapes, request
 * and response, which differ only in opcode, result and stated value length. Update code packets
 * are fixed arrays, or a header joined to the data by data. No method keeps state, and each call
 * returns a new array.
 */
package com.sollavel;

import android.content.Context;

/**
 * Screen helpers and the packets of the update protocols.
 *
 * OTA service, command characteristic: a request is {opcode, 0x00}; the bracelet indicates
 * {0x10, length of what follows, opcode answered, result} and then the value asked for (4 bytes
 * for the versions). Result 0x01 is success, other values are the error codes of the update
 * screen. Data characteristic: a request is address(3) length(1) data(16); the bracelet notifies
 * address(3) result(1).
 *
 * Update code service (3-byte and 7-byte devices): a command is {code, ...}, the answer
 * {code | 0x80, ...} with the last byte 0x01 for success and 0x00 for failure; a data answer
 * carries the sum of the 16 data bytes.
 */
public class Utils {

    /**
     * First byte of every OTA answer on the command characteristic.
     */
    private static final byte RESPONSE = 0x10;
    private static final byte SUCCESS = 0x01;
    private static final byte FAIL = 0x00;
    /** Result of a start request on a device that restarts into its updater at once. */
    private static final byte RESTART_NOW = 0x06;

    /**
     * Opcodes of the OTA command characteristic; each request is the opcode followed by 0x00.
     */
    private static final byte CUSTOMER_VERSION = 0x01;
    private static final byte PRODUCT_VERSION = 0x02;
    private static final byte FIRMWARE_VERSION = 0x03;
    private static final byte PROCEDURE_START = 0x04;
    private static final byte PROCEDURE_FINISH = 0x05;
    private static final byte PROCEDURE_END = 0x06;
    private static final byte UPDATE_START = 0x07;
    private static final byte ABORT_ALERT = 0x08;

    /**
     * Codes of the update code service; the answer sets the high bit, so 0x01 becomes 0x81.
     */
    private static final byte CODE_START = 0x01;
    private static final byte CODE_DATA = 0x02;
    private static final byte CODE_END = 0x03;

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Writes two lowercase hex digits per byte, negative bytes included: {0x0a, (byte) 0xff} gives
     * "0aff".
     */
    public static String byteArray2String(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes)
            builder.append(String.format("%02x", b));
        return builder.toString();
    }

    /**
     * Reads pairs of hex digits, so "0aff" gives {0x0a, (byte) 0xff}. An odd last digit is
     * dropped, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return bytes;
    }

    private static byte[] request(byte opcode) {
        return new byte[]{opcode, 0x00};
    }

    /**
     * The length byte counts the opcode and result plus the value, so a version answer with 4
     * value bytes is {0x10, 0x06, opcode, 0x01}.
     */
    private static byte[] response(byte opcode, byte result, int valueLength) {
        return new byte[]{RESPONSE, (byte) (2 + valueLength), opcode, result};
    }

    public static byte[] Request_Update_Start() {
        return request(UPDATE_START);
    }

    public static byte[] Request_Abort_Alert() {
        return request(ABORT_ALERT);
    }

    public static byte[] Request_Customer_Version() {
        return request(CUSTOMER_VERSION);
    }

    public static byte[] Request_Product_Version() {
        return request(PRODUCT_VERSION);
    }

    public static byte[] Request_Firmware_Version() {
        return request(FIRMWARE_VERSION);
    }

    public static byte[] Response_Update_Start() {
        return response(UPDATE_START, SUCCESS, 0);
    }

    /**
     * Matches the start answer of a device that restarts into its updater: {0x10, 0x02, 0x07,
     * 0x06}.
     */
    public static byte[] Response_Update_Start_FLOW1() {
        return response(UPDATE_START, RESTART_NOW, 0);
    }

    /**
     * Only the four-byte header; the version value follows it in the device's answer.
     */
    public static byte[] Response_Customer_Version() {
        return response(CUSTOMER_VERSION, SUCCESS, 4);
    }

    public static byte[] Response_Product_Version() {
        return response(PRODUCT_VERSION, SUCCESS, 4);
    }

    public static byte[] Response_Firmware_Version() {
        return response(FIRMWARE_VERSION, SUCCESS, 4);
    }

    public static byte[] Update_Procedure_Start() {
        return request(PROCEDURE_START);
    }

    public static byte[] Update_Procedure_Start_Success() {
        return response(PROCEDURE_START, SUCCESS, 0);
    }

    public static byte[] Update_Procedure_Finish() {
        return request(PROCEDURE_FINISH);
    }

    public static byte[] Update_Procedure_Finish_Success() {
        return response(PROCEDURE_FINISH, SUCCESS, 0);
    }

    public static byte[] Update_Procedure_End() {
        return request(PROCEDURE_END);
    }

    public static byte[] Update_Procedure_End_Success() {
        return response(PROCEDURE_END, SUCCESS, 0);
    }

    /**
     * Concatenates the parts in order without checking their lengths; with 3, 1 and 16 bytes it
     * yields the 20-byte data request.
     */
    public static byte[] Data_Request(byte[] address, byte[] length, byte[] data) {
        byte[] request = new byte[address.length + length.length + data.length];
        System.arraycopy(address, 0, request, 0, address.length);
        System.arraycopy(length, 0, request, address.length, length.length);
        System.arraycopy(data, 0, request, address.length + length.length, data.length);
        return request;
    }

    /**
     * Expected answer to a data request: the first three address bytes and 0x01. The address must
     * have at least three bytes.
     */
    public static byte[] Data_Response_Success(byte[] address) {
        return new byte[]{address[0], address[1], address[2], SUCCESS};
    }

    /**
     * Adds the bytes as unsigned values and keeps the low 8 bits: 0xff and 0x02 sum to 257, which
     * becomes 0x01.
     */
    private static byte sum(byte[] data) {
        int sum = 0;
        for (byte b : data)
            sum += b & 0xff;
        return (byte) sum;
    }

    private static byte[] data(byte[] head, byte[] data) {
        byte[] request = new byte[head.length + data.length];
        System.arraycopy(head, 0, request, 0, head.length);
        System.arraycopy(data, 0, request, head.length, data.length);
        return request;
    }

    /**
     * Start and end commands of 3-byte devices are the code, 0x00, and a last byte that is 0x00 in
     * a request and the result in an answer.
     */
    public static byte[] Update_Code_Start_Request_Command_3Bytes() {
        return new byte[]{CODE_START, 0x00, 0x00};
    }

    public static byte[] Update_Code_Start_Response_Command_3Bytes() {
        return new byte[]{(byte) (CODE_START | 0x80), 0x00, SUCCESS};
    }

    /**
     * A header of code, one-byte counter and data length, then the data. The answer echoes the
     * counter and carries the sum in place of a result.
     */
    public static byte[] Send_Update_Code_Data_Request_3Bytes(byte counter, byte[] data) {
        return data(new byte[]{CODE_DATA, counter, (byte) data.length}, data);
    }

    public static byte[] Send_Update_Code_Data_Response_3Bytes(byte counter, byte[] data) {
        // Built from the same data as the request so that the expected checksum matches what was
        // sent.
        return new byte[]{(byte) (CODE_DATA | 0x80), counter, sum(data)};
    }

    public static byte[] Update_Code_End_Request_Command_3Bytes() {
        return new byte[]{CODE_END, 0x00, 0x00};
    }

    public static byte[] Update_Code_End_Response_Command_Success_3Bytes() {
        return new byte[]{(byte) (CODE_END | 0x80), 0x00, SUCCESS};
    }

    public static byte[] Update_Code_End_Response_Command_Fail_3Bytes() {
        return new byte[]{(byte) (CODE_END | 0x80), 0x00, FAIL};
    }

    /**
     * 7-byte layout: code, format, two hardware version bytes, version, 0x00, result. hwVersion
     * needs at least two bytes.
     */
    private static byte[] command7Bytes(int code, byte format, byte[] hwVersion, byte version, byte result) {
        return new byte[]{(byte) code, format, hwVersion[0], hwVersion[1], version, 0x00, result};
    }

    public static byte[] Update_Code_Start_Request_Command_7Bytes(byte format, byte[] hwVersion, byte version) {
        return command7Bytes(CODE_START, format, hwVersion, version, (byte) 0x00);
    }

    public static byte[] Update_Code_Start_Response_Command_7Bytes(byte format, byte[] hwVersion, byte version) {
        return command7Bytes(CODE_START | 0x80, format, hwVersion, version, SUCCESS);
    }

    /**
     * The four counter bytes go in the order given, and the length byte holds data.length modulo
     * 256. With 16 data bytes the request is 23 bytes long.
     */
    public static byte[] Send_Update_Code_Data_Request_7Bytes(byte[] counter, byte[] data) {
        return data(new byte[]{CODE_DATA, counter[0], counter[1], counter[2], counter[3], (byte) data.length, 0x00}, data);
    }

    /**
     * Answer form: the high-bit code, the same counter and length, and the checksum in the last
     * byte.
     */
    public static byte[] Send_Update_Code_Data_Response_7Bytes(byte[] counter, byte[] data) {
        return new byte[]{(byte) (CODE_DATA | 0x80), counter[0], counter[1], counter[2], counter[3], (byte) data.length, sum(data)};
    }

    public static byte[] Update_Code_End_Request_Command_7Bytes(byte format, byte[] hwVersion, byte version) {
        return command7Bytes(CODE_END, format, hwVersion, version, (byte) 0x00);
    }

    /**
     * The two end answers differ only in the last byte: 0x01 for success and 0x00 for failure.
     */
    public static byte[] Update_Code_End_Reponse_Command_Success_7Bytes(byte format, byte[] hwVersion, byte version) {
        return command7Bytes(CODE_END | 0x80, format, hwVersion, version, SUCCESS);
    }

    public static byte[] Update_Code_End_Reponse_Command_Fail_7Bytes(byte format, byte[] hwVersion, byte version) {
        return command7Bytes(CODE_END | 0x80, format, hwVersion, version, FAIL);
    }
}
