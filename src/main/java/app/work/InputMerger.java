/*
 * Base for merging a list of inputs into one Data. Its tag is "WM-InputMerger".
 */
package app.work;

import java.util.ArrayList;

public abstract class InputMerger {
    public static final String tag = Logger.createTag("InputMerger");

    public abstract androidx.work.Data merge(ArrayList inputs);

}
