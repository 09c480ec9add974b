/*
 * Reuses VipOpenActivity's behaviour unchanged under a second activity class.
 */
package com.nortatra.familytree.activity.familyadd;

import com.nortatra.familytree.activity.ryan.VipOpenActivity;

public class VipPayActivity extends VipOpenActivity {}
