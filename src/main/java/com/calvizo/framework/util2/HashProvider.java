package com.calvizo.framework.util2;

import android.content.Context;

import com.calvizo.framework.lifecycle.BaseService;

/**
 * Service 1. The lock screen holds it; nothing is asked of it yet.
 */
public class HashProvider extends BaseService {

    public HashProvider(Context context) {
        super(context);
    }
}
