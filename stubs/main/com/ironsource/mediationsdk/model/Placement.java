/*
 * Stand-in for the ironSource ads SDK (not served by any registry here): only the members that the
 * game calls. No ad is ever ready; see IronSource.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
}
