package com.jtv.android.component;

/**
 * What an activity hosting the deprecated phone verification screen hands to it. The screen keeps
 * it but asks nothing of it.
 */
public class HostComponent {
}
