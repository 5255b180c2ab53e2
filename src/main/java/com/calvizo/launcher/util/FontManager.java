/*
 * Holds a process-wide set of three typefaces and a current font that is applied to text views.
 * with(Context) must be called first. Its first call creates the singleton, loads the three fonts
 * from the app's assets, and makes the first font current. selectFont changes the current font for
 * later applyFont calls, while getFont returns a typeface by number without changing the
 * selection. Everything lives in static fields, so all callers share one selection.
 */
package com.calvizo.launcher.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager
{
    private Context context;
    public static FontManager instance;
    private static Typeface kautivaFont;
    private static Typeface ultraLightFont;
    private static Typeface helveticaNeueFont;

    private static Typeface currentFont;
    
    public FontManager(Context cxt) {
        // The context is used only to reach its assets while the fonts load the first time.
        context = cxt;
    }
    
    private static synchronized FontManager initInstance(Context cxt)
    {
        // Once the instance exists, later calls return it and ignore their context.
        if (instance == null) 
        {
            synchronized (new Object()) 
            {
                if (instance == null) 
                {
                    instance = new FontManager(cxt);
                    kautivaFont = Typeface.createFromAsset(instance.context.getAssets(), "fonts/font_kautiva.ttf");
                    ultraLightFont = Typeface.createFromAsset(instance.context.getAssets(), "fonts/font_helveticaneue-ultralight.otf");
                    helveticaNeueFont = Typeface.createFromAsset(instance.context.getAssets(), "fonts/font_helveticaneueltpro-th_0.otf");
                    currentFont = kautivaFont;
                }
            }
        }
        
        return instance;
    }
    
    public static FontManager with(Context cxt)
    {
        return initInstance(cxt);
    }
    
    public static FontManager selectFont(int type)
    {
        if (instance == null) 
        {
            // Calling before with(Context) throws NullPointerException.
            throw new NullPointerException("init first using with(Context) API ");
        } 
        else 
        {
            // The known codes are 1, 3 and 4; any other value leaves the current font unchanged.
            switch (type) 
            {
                case 1:
                    currentFont = kautivaFont;
                    break;
                case 3:
                    currentFont = ultraLightFont;
                    break;
                case 4:
                    currentFont = helveticaNeueFont;
                    break;
                default:
                    break;
            }
        }

        return instance;
    }
    
    public static Typeface getFont(int type)
    {
        if (instance == null) 
        {
            throw new NullPointerException("init first using with(Context) API ");
        }
        
        switch (type) {
            case 1:
                return kautivaFont;
            case 3:
                return ultraLightFont;
            case 4:
                return helveticaNeueFont;
            // Unlike selectFont, an unknown code here returns the ultra-light typeface.
            default:
                return ultraLightFont;
        }
    }
    
    public static void applyFont(TextView... views) 
    {
        setTypefaceToViews(views);
    }
    
    public static void setTypefaceToViews(TextView... views) 
    {
        // Null entries are skipped. Only views passed here receive the current font, so views set
        // earlier keep their typeface after a later selectFont.
        for (TextView tv : views) 
        {
            if (tv != null) 
            {
                tv.setTypeface(currentFont);
    
            }
        }
    }
}
