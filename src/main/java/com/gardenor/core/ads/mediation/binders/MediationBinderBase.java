/*
 * Empty base class for mediation binders.
 */
package com.gardenor.core.ads.mediation.binders;

public class MediationBinderBase {

}
