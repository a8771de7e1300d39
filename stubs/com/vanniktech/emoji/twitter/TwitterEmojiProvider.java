// Stand-in for the emoji library's Twitter provider: a few categories with a few emoji each, for
// com.vanniktech.emoji 0.6.0. There is no Twitter emoji art here; each category's emoji are drawn
// with one of the platform's own drawables, which is also the category's tab icon.
package com.vanniktech.emoji.twitter;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;

public final class TwitterEmojiProvider implements EmojiProvider {

    @Override
    public EmojiCategory[] getCategories() {
        return new EmojiCategory[]{
                new Category(android.R.drawable.star_big_on,
                        0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F622, 0x1F621),
                new Category(android.R.drawable.ic_menu_compass,
                        0x1F436, 0x1F431, 0x1F338, 0x1F319),
                new Category(android.R.drawable.ic_menu_agenda,
                        0x1F34E, 0x1F355, 0x1F370, 0x1F37A),
                new Category(android.R.drawable.ic_menu_info_details,
                        0x1F44D, 0x1F44F, 0x1F389, 0x1F525)
        };
    }

    private static final class Category implements EmojiCategory {
        private final int icon;
        private final Emoji[] emojis;

        Category(int icon, int... codePoints) {
            this.icon = icon;
            emojis = new Emoji[codePoints.length];
            for (int i = 0; i < codePoints.length; i++) {
                emojis[i] = new Emoji(codePoints[i], icon, false);
            }
        }

        @Override
        public Emoji[] getEmojis() {
            return emojis;
        }

        @Override
        public int getIcon() {
            return icon;
        }
    }
}
