package com.calvizo.launcher.widget.adv;

/**
 * 广告封装层
 */

public interface AdvUi {
}
