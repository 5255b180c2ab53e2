package com.calvizo.launcher.vault;

import com.calvizo.launcher.data.MediaBean;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Gives the media and the group positions picked in a vault list.
 */
public interface SelectionProvider {

    ArrayList<MediaBean> getSelectedMedia();

    LinkedList getSelectedGroups();
}
