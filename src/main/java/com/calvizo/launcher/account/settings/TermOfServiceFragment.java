/*
 * Shows a locally bundled terms-of-service document as a settings screen built from fixed
 * TextViews: a main heading, an update time, eleven section headings and eleven section bodies.
 * initViews binds all of them, fills them by pull-parsing the raw user_agreement XML so that each
 * element name selects one view, and then makes the back row pop this fragment. Element names in
 * the raw file must match the names tested here; unmatched views keep their layout text and
 * unmatched elements are ignored.
 */
package com.calvizo.launcher.account.settings;

import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * App本地服务协议界面
 */
public class TermOfServiceFragment extends BaseFragment {
    /**
     * Back row; setBackClickListener attaches the handler that leaves this screen.
     */
    public RelativeLayout backLayout;
    /**
     * Main heading from the element named title; title1 to title11 take the elements of the same
     * names and use view ids tv_title1 to tv_title11.
     */
    private TextView title;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView title4;
    private TextView title5;
    private TextView title6;
    private TextView title7;
    private TextView title8;
    private TextView title9;
    private TextView title10;
    private TextView title11;
    /**
     * Section bodies from elements terms1 to terms11, bound to view ids tv_1 to tv_11.
     */
    private TextView terms1;
    private TextView terms2;
    private TextView terms3;
    private TextView terms4;
    private TextView terms5;
    private TextView terms6;
    private TextView terms7;
    private TextView terms8;
    private TextView terms9;
    private TextView terms10;
    private TextView terms11;
    /**
     * Filled from the element named updatetime.
     */
    private TextView updateTime;
    /**
     * Header text taken from the term_of_service string resource, not from the XML.
     */
    private TextView titleName;

    /**
     * The views are bound before loadTerms because parsing writes into them directly. If an id is
     * missing from the layout, its field stays null and that element's setText call throws.
     */
    @Override
    protected void initViews() {
        backLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back_settings);
        terms1 = (TextView) rootView.findViewById(R.id.tv_1);
        terms2 = (TextView) rootView.findViewById(R.id.tv_2);
        terms3 = (TextView) rootView.findViewById(R.id.tv_3);
        terms4 = (TextView) rootView.findViewById(R.id.tv_4);
        terms5 = (TextView) rootView.findViewById(R.id.tv_5);
        terms6 = (TextView) rootView.findViewById(R.id.tv_6);
        terms7 = (TextView) rootView.findViewById(R.id.tv_7);
        terms8 = (TextView) rootView.findViewById(R.id.tv_8);
        terms9 = (TextView) rootView.findViewById(R.id.tv_9);
        terms10 = (TextView) rootView.findViewById(R.id.tv_10);
        terms11 = (TextView) rootView.findViewById(R.id.tv_11);
        title = (TextView) rootView.findViewById(R.id.tv_title);
        title1 = (TextView) rootView.findViewById(R.id.tv_title1);
        title2 = (TextView) rootView.findViewById(R.id.tv_title2);
        title3 = (TextView) rootView.findViewById(R.id.tv_title3);
        title4 = (TextView) rootView.findViewById(R.id.tv_title4);
        title5 = (TextView) rootView.findViewById(R.id.tv_title5);
        title6 = (TextView) rootView.findViewById(R.id.tv_title6);
        title7 = (TextView) rootView.findViewById(R.id.tv_title7);
        title8 = (TextView) rootView.findViewById(R.id.tv_title8);
        title9 = (TextView) rootView.findViewById(R.id.tv_title9);
        title10 = (TextView) rootView.findViewById(R.id.tv_title10);
        title11 = (TextView) rootView.findViewById(R.id.tv_title11);
        updateTime = (TextView) rootView.findViewById(R.id.tv_update_time);
        titleName = (TextView) rootView.findViewById(R.id.tv_title_name);

        loadTerms();
        setBackClickListener();
    }

    /**
     * Runs synchronously, so the screen is fully populated when initViews returns. XML and I/O
     * errors are logged and stop the parse, which leaves earlier views filled and later ones
     * untouched.
     */
    private void loadTerms() {
        // The header is set ahead of parsing so it appears even if the XML cannot be read.
        titleName.setText(getAppResources().getString(R.string.term_of_service));
        XmlPullParser pullParser = null;
        InputStream inStream = null;

        try {
            // Opening inside the try lets the finally block close the stream. An unknown resource
            // id throws Resources.NotFoundException, which is unchecked and not caught here.
            inStream = getAppResources().openRawResource(R.raw.user_agreement);
            pullParser = Xml.newPullParser();
            // UTF-8 is forced instead of taking the encoding from the file's prolog.
            pullParser.setInput(inStream, "utf-8");
            int eventType = pullParser.getEventType();

            // The loop processes one event per pass and advances with next() at the bottom until
            // END_DOCUMENT. The initial START_DOCUMENT event and all non-start-tag events go to
            // default.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // Names are compared case-insensitively, so Title3 and title3 fill the
                        // same view.
                        String tagName = pullParser.getName();

                        //这个是title
                        if (tagName.equalsIgnoreCase("title")) {
                            // nextText consumes the element's text and stops on its end tag, and
                            // next() then moves past it. An element with nested child elements
                            // makes nextText throw, which ends the parse in the catch.
                            title.setText(pullParser.nextText());
                        }
                        //这个是时间
                        else if (tagName.equalsIgnoreCase("updatetime")) {
                            updateTime.setText(pullParser.nextText());
                        }
                        //这个是第一段
                        else if (tagName.equalsIgnoreCase("terms1")) {
                            // For instance, an element terms1 with text "Fees" puts "Fees" into
                            // the tv_1 view.
                            terms1.setText(pullParser.nextText());
                        }
                        //这个是第二段
                        else if (tagName.equalsIgnoreCase("terms2")) {
                            terms2.setText(pullParser.nextText());
                        }
                        //这个是第三段
                        else if (tagName.equalsIgnoreCase("terms3")) {
                            terms3.setText(pullParser.nextText());
                        }
                        //这个是第四段
                        else if (tagName.equalsIgnoreCase("terms4")) {
                            terms4.setText(pullParser.nextText());
                        }
                        //这个是第五段
                        else if (tagName.equalsIgnoreCase("terms5")) {
                            terms5.setText(pullParser.nextText());
                        }
                        //这个是第六段
                        else if (tagName.equalsIgnoreCase("terms6")) {
                            terms6.setText(pullParser.nextText());
                        }
                        //这个是第七段
                        else if (tagName.equalsIgnoreCase("terms7")) {
                            terms7.setText(pullParser.nextText());
                        }
                        //这个是第八段
                        else if (tagName.equalsIgnoreCase("terms8")) {
                            terms8.setText(pullParser.nextText());
                        }
                        //这个是第九段
                        else if (tagName.equalsIgnoreCase("terms9")) {
                            terms9.setText(pullParser.nextText());
                        }
                        //这个是第十段
                        else if (tagName.equalsIgnoreCase("terms10")) {
                            terms10.setText(pullParser.nextText());
                        }
                        //这个是第十一段
                        else if (tagName.equalsIgnoreCase("terms11")) {
                            terms11.setText(pullParser.nextText());
                        }
                        //这个是第一个标题
                        else if (tagName.equalsIgnoreCase("title1")) {
                            title1.setText(pullParser.nextText());
                        }
                        //这个是第二个标题
                        else if (tagName.equalsIgnoreCase("title2")) {
                            title2.setText(pullParser.nextText());
                        }
                        //这个是第三个标题
                        else if (tagName.equalsIgnoreCase("title3")) {
                            title3.setText(pullParser.nextText());
                        }
                        //这个是第四个标题
                        else if (tagName.equalsIgnoreCase("title4")) {
                            title4.setText(pullParser.nextText());
                        }
                        //这个是第五个标题
                        else if (tagName.equalsIgnoreCase("title5")) {
                            title5.setText(pullParser.nextText());
                        }
                        //这个是第六个标题
                        else if (tagName.equalsIgnoreCase("title6")) {
                            title6.setText(pullParser.nextText());
                        }
                        //这个是第七个标题
                        else if (tagName.equalsIgnoreCase("title7")) {
                            title7.setText(pullParser.nextText());
                        }
                        //这个是第八个标题
                        else if (tagName.equalsIgnoreCase("title8")) {
                            title8.setText(pullParser.nextText());
                        }
                        //这个是第九个标题
                        else if (tagName.equalsIgnoreCase("title9")) {
                            title9.setText(pullParser.nextText());
                        }
                        //这个是第十个标题
                        else if (tagName.equalsIgnoreCase("title10")) {
                            title10.setText(pullParser.nextText());
                        }
                        //这个是第十一个标题
                        else if (tagName.equalsIgnoreCase("title11")) {
                            title11.setText(pullParser.nextText());
                        }
                        // Elements matching none of the names, such as the root, are passed over;
                        // their children still arrive as later start tags.
                        break;
                    }
                    default:
                        break;

                }
                // Without this advance the loop would spin on the same event.
                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // The stream is null only if opening the resource threw, so there is nothing to close.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * The back row pops this fragment off the inherited host.
     */
    private void setBackClickListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.popFragment();
            }
        });
    }

    /**
     * The layout named here must provide every id looked up in initViews.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragmemt_term_of_service;
    }
}
