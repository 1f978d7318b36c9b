/*
 * Concrete binder type that adds nothing to MediationBinderBase.
 */
package com.gardenor.core.ads.mediation.binders;

public class MediationBinder extends MediationBinderBase {


}
