package com.talderia.android.flipsocial.cast;

import android.content.Context;
import android.net.Uri;

/**
 * Base Flip Cast - a concrete caster is started with:
 *   _flipCast.Init(this);
 * and released with Finish().
 */
public abstract class FlipCast {
    private Context _context;
    abstract public void Init(Context context);
    abstract public void Finish();
    abstract public void play(String MimeType, Uri InfoUri);
    /**
     * Returns this so the context can be set and the caster used in one chained expression.
     */
    public FlipCast setContext(Context context) { _context = context; return this; }
    public Context getContext() { return  _context; }
}
