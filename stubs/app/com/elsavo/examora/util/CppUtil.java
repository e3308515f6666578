/*
 * Stand-in for the app's native library, which is not part of this project. It hides the
 * addresses that ExamActivity blocks (illegalUrl1..4 = a() + b(1..4)); they are not decoded or
 * written here. This stand-in reads them from system properties instead, empty by default, so
 * that a run or a test can point the blocked addresses at pages of its own:
 *   examora.blocked.base  -> a()
 *   examora.blocked.N     -> b(N)
 */
package com.elsavo.examora.util;

public final class CppUtil {
    public static String a() {
        return System.getProperty("examora.blocked.base", "");
    }

    public static String b(int n) {
        return System.getProperty("examora.blocked." + n, "");
    }
}
