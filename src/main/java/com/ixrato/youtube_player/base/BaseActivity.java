/*
 * Abstract base for this module's activities; adds nothing to its parent.
 */
package com.ixrato.youtube_player.base;

import com.gardenor.core.base.activities.EasyBaseActivity;

public abstract class BaseActivity extends EasyBaseActivity {



}
