/*
 * Links a LetterIndexView to a ListView. Touching a letter shows it in a hint TextView and scrolls
 * the list to the position the map gives for that letter. The constructor registers the touch
 * listener. When ignoreLetter is false, it also replaces the index view's letters with the map's
 * keys, in the map's iteration order. Map positions count list items without headers, so the
 * header count is added before scrolling.
 */
package com.talvifen.mPaaSDemo.launcher.view.customviews;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexControl {

    /**
     * Maps each letter to a list position, not counting header views; the inner listener reads it
     * on every touch.
     */
    private final Map<String, Integer> letterMap;

    private final ListView listView;

    private final TextView tv_hint;

    public IndexControl(ListView listView, LetterIndexView indexView, TextView tv_hint,
                        Map<String, Integer> letterMap) {
        // Keeps the index view's own letters rather than the map's keys.
        this(listView, indexView, tv_hint, letterMap, true);
    }

    public IndexControl(ListView listView, LetterIndexView indexView, TextView tv_hint,
                        Map<String, Integer> letterMap, boolean ignoreLetter) {
        this.listView = listView;
        this.tv_hint = tv_hint;
        this.letterMap = letterMap;

        indexView.setOnTouchingLetterChangedListener(new LetterChangedListener());

        if (!ignoreLetter) {
            List<String> letterList = new ArrayList<>();
            if (letterMap != null && !letterMap.isEmpty()) {
                Set<String> letters = letterMap.keySet();
                for (String letter : letters) {
                    letterList.add(letter);
                }
            }
            // A null or empty map leaves the index view's current letters in place.
            if (letterList.size() > 0) {
                indexView.setLetters(letterList.toArray(new String[letterList.size()]));
            }
        }
    }

    private class LetterChangedListener implements LetterIndexView.OnTouchingLetterChangedListener {

        @Override
        public void onHit(String key) {
            tv_hint.setText(key);
            tv_hint.setVisibility(View.VISIBLE);
            int idx = -1;

            // The arrow key always goes to the top, whether or not the map holds it. A letter
            // missing from the map still shows the hint but does not scroll.
            if ("↑".equals(key)) {
                idx = 0;
            } else if (letterMap.containsKey(key)) {
                idx = letterMap.get(key);
            }

            if (idx < 0) {
                return;
            }

            // With 2 headers, a letter mapped to 5 selects list position 7. The range check skips
            // positions at or beyond getCount.
            idx += listView.getHeaderViewsCount();

            if (idx >= 0 && idx < listView.getCount()) {
                listView.setSelectionFromTop(idx, 0);
            }
        }

        @Override
        public void onCancel() {
            tv_hint.setVisibility(View.GONE);
        }
    }
}
