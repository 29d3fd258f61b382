/*
 * Holds one process-wide static flag, enabled, which starts false.
 */
package pe.talrolor.applock.service;

public class ServiceFlags {
    public static boolean enabled = false;
}
