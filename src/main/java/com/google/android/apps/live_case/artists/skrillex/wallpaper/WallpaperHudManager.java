/*
 * Builds and lays out the scenes of a live wallpaper. Each load method fills the passed scene
 * object with a background bitmap, an optional foreground image, a flashing logo overlay, a text
 * prefix, word and suffix, and a list of animated widgets, then calls layoutHud. Day scenes prefer
 * the day images counted by DayImages and fall back to bundled wallpapers. Night scenes pick a
 * random space background and show a constellation chosen from a caller-supplied list. The dimmed
 * and drawBackground flags, set by each loader just before layout, choose one of three layouts,
 * which write positions, bounds and scroll range back into the same scene.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.widget.FlashWidget;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.widget.SpriteWidget;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.widget.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WallpaperHudManager {
    /**
     * Bundled day backgrounds, used when no day image is available; they are indexed by
     * contentCounter modulo their count, so a counter of 7 picks index 1.
     */
    private static final int EARTH_WALLPAPERS[] = {
            R.drawable.wallpaper_glitch_earth_4,
            R.drawable.wallpaper_glitch_earth_5,
            R.drawable.wallpaper_glitch_earth_7
    };
    /**
     * Modulus for the fallback background pick in loadEarthScene.
     */
    public static final int EARTH_WALLPAPER_COUNT = EARTH_WALLPAPERS.length;
    /**
     * Night backgrounds; pickSpaceBackground chooses one uniformly at random and ignores
     * contentCounter.
     */
    private static final int SPACE_WALLPAPERS[] = {
            R.drawable.wallpaper_glitch_space_4,
            R.drawable.wallpaper_glitch_space_5,
            R.drawable.wallpaper_glitch_space_8
    };
    private static final int SPACE_WALLPAPER_COUNT = SPACE_WALLPAPERS.length;
    /**
     * Each of these three names is also a key of CONSTELLATION_IMAGES, so each resolves to a
     * constellation image.
     */
    public static final String ZODIAC_NAMES[] = {"Libra", "Gemini", "Taurus"};
    /**
     * Pool for the overlay's flashing emoji; setEmojiWidget picks one of these 11 uniformly on
     * each scene load.
     */
    private static final int ALIEN_EMOJIS[] = {
            R.drawable.emoji_creeper_alien,
            R.drawable.emoji_crying_alien,
            R.drawable.emoji_gaga_alien,
            R.drawable.emoji_grinning_alien,
            R.drawable.emoji_joker_alien,
            R.drawable.emoji_nervous_alien,
            R.drawable.emoji_original_alien,
            R.drawable.emoji_screaming_alien,
            R.drawable.emoji_shady_alien,
            R.drawable.emoji_simple_alien,
            R.drawable.emoji_sleepy_alien
    };

    /**
     * Maps constellation names, exactly as they appear in the stars list, to their drawables.
     * Lookups are case-sensitive, and a name not listed here yields null from get. The static
     * block below fills it once, and the shown code only reads it afterwards.
     */
    private static final Map<String, Integer> CONSTELLATION_IMAGES = new HashMap<>();
    static {
        CONSTELLATION_IMAGES.put("Andromeda", R.drawable.constellations_andromeda);
        CONSTELLATION_IMAGES.put("Antlia", R.drawable.constellations_antlia);
        CONSTELLATION_IMAGES.put("Apus", R.drawable.constellations_apus);
        CONSTELLATION_IMAGES.put("Aquarius", R.drawable.constellations_aquarius);
        CONSTELLATION_IMAGES.put("Aquila", R.drawable.constellations_aquila);
        CONSTELLATION_IMAGES.put("Ara", R.drawable.constellations_ara);
        CONSTELLATION_IMAGES.put("Aries", R.drawable.constellations_aries);
        CONSTELLATION_IMAGES.put("Auriga", R.drawable.constellations_auriga);
        CONSTELLATION_IMAGES.put("Bootes", R.drawable.constellations_bootes);
        CONSTELLATION_IMAGES.put("Caelum", R.drawable.constellations_caelum);
        CONSTELLATION_IMAGES.put("Camelopardalis", R.drawable.constellations_camelopardalis);
        CONSTELLATION_IMAGES.put("Cancer", R.drawable.constellations_cancer);
        CONSTELLATION_IMAGES.put("Canes Venatici", R.drawable.constellations_canes_venatici);
        CONSTELLATION_IMAGES.put("Canis Major", R.drawable.constellations_canis_major);
        CONSTELLATION_IMAGES.put("Canis Minor", R.drawable.constellations_canis_minor);
        CONSTELLATION_IMAGES.put("Capricornus", R.drawable.constellations_capricornus);
        CONSTELLATION_IMAGES.put("Carina", R.drawable.constellations_carina);
        CONSTELLATION_IMAGES.put("Cassiopeia", R.drawable.constellations_cassiopeia);
        CONSTELLATION_IMAGES.put("Centaurus", R.drawable.constellations_centaurus);
        CONSTELLATION_IMAGES.put("Cepheus", R.drawable.constellations_cepheus);
        CONSTELLATION_IMAGES.put("Cetus", R.drawable.constellations_cetus);
        CONSTELLATION_IMAGES.put("Chamaeleon", R.drawable.constellations_chamaeleon);
        CONSTELLATION_IMAGES.put("Circinus", R.drawable.constellations_circinus);
        CONSTELLATION_IMAGES.put("Columba", R.drawable.constellations_columba);
        CONSTELLATION_IMAGES.put("Coma Berenices", R.drawable.constellations_coma_berenices);
        CONSTELLATION_IMAGES.put("Corona Austrina", R.drawable.constellations_corona_austrina);
        CONSTELLATION_IMAGES.put("Corona Borealis", R.drawable.constellations_corona_borealis);
        CONSTELLATION_IMAGES.put("Corvus", R.drawable.constellations_corvus);
        CONSTELLATION_IMAGES.put("Crater", R.drawable.constellations_crater);
        CONSTELLATION_IMAGES.put("Crux", R.drawable.constellations_crux);
        CONSTELLATION_IMAGES.put("Cygnus", R.drawable.constellations_cygnus);
        CONSTELLATION_IMAGES.put("Delphinus", R.drawable.constellations_delphinus);
        CONSTELLATION_IMAGES.put("Dorado", R.drawable.constellations_dorado);
        CONSTELLATION_IMAGES.put("Draco", R.drawable.constellations_draco);
        CONSTELLATION_IMAGES.put("Equules", R.drawable.constellations_equules);
        CONSTELLATION_IMAGES.put("Eridanus", R.drawable.constellations_eridanus);
        CONSTELLATION_IMAGES.put("Fornax", R.drawable.constellations_fornax);
        CONSTELLATION_IMAGES.put("Gemini", R.drawable.constellations_gemini);
        CONSTELLATION_IMAGES.put("Grus", R.drawable.constellations_grus);
        CONSTELLATION_IMAGES.put("Hercules", R.drawable.constellations_hercules);
        CONSTELLATION_IMAGES.put("Horologium", R.drawable.constellations_horologium);
        CONSTELLATION_IMAGES.put("Hydra", R.drawable.constellations_hydra);
        CONSTELLATION_IMAGES.put("Hydrus", R.drawable.constellations_hydrus);
        CONSTELLATION_IMAGES.put("Indus", R.drawable.constellations_indus);
        CONSTELLATION_IMAGES.put("Lacerta", R.drawable.constellations_lacerta);
        CONSTELLATION_IMAGES.put("Leo", R.drawable.constellations_leo);
        CONSTELLATION_IMAGES.put("Leo Minor", R.drawable.constellations_leo_minor);
        CONSTELLATION_IMAGES.put("Lepus", R.drawable.constellations_lepus);
        CONSTELLATION_IMAGES.put("Libra", R.drawable.constellations_libra);
        CONSTELLATION_IMAGES.put("Lupus", R.drawable.constellations_lupus);
        CONSTELLATION_IMAGES.put("Lynx", R.drawable.constellations_lynx);
        CONSTELLATION_IMAGES.put("Lyra", R.drawable.constellations_lyra);
        CONSTELLATION_IMAGES.put("Mensa", R.drawable.constellations_mensa);
        CONSTELLATION_IMAGES.put("Microscopium", R.drawable.constellations_microscopium);
        CONSTELLATION_IMAGES.put("Monoceros", R.drawable.constellations_monoceros);
        CONSTELLATION_IMAGES.put("Musca", R.drawable.constellations_musca);
        CONSTELLATION_IMAGES.put("Norma", R.drawable.constellations_norma);
        CONSTELLATION_IMAGES.put("Octans", R.drawable.constellations_octans);
        CONSTELLATION_IMAGES.put("Ophiuchus", R.drawable.constellations_ophiuchus);
        CONSTELLATION_IMAGES.put("Orion", R.drawable.constellations_orion);
        CONSTELLATION_IMAGES.put("Pavo", R.drawable.constellations_pavo);
        CONSTELLATION_IMAGES.put("Pegasus", R.drawable.constellations_pegasus);
        CONSTELLATION_IMAGES.put("Perseus", R.drawable.constellations_perseus);
        CONSTELLATION_IMAGES.put("Phoenix", R.drawable.constellations_phoenix);
        CONSTELLATION_IMAGES.put("Pictor", R.drawable.constellations_pictor);
        CONSTELLATION_IMAGES.put("Pisces", R.drawable.constellations_pisces);
        CONSTELLATION_IMAGES.put("Piscis Austrinus", R.drawable.constellations_piscis_austrinus);
        CONSTELLATION_IMAGES.put("Puppis", R.drawable.constellations_puppis);
        CONSTELLATION_IMAGES.put("Pyxis", R.drawable.constellations_pyxis);
        CONSTELLATION_IMAGES.put("Reticulum", R.drawable.constellations_reticulum);
        CONSTELLATION_IMAGES.put("Sagitta", R.drawable.constellations_sagitta);
        CONSTELLATION_IMAGES.put("Sagittarius", R.drawable.constellations_sagittarius);
        CONSTELLATION_IMAGES.put("Scorpius", R.drawable.constellations_scorpius);
        CONSTELLATION_IMAGES.put("Sculptor", R.drawable.constellations_sculptor);
        CONSTELLATION_IMAGES.put("Scutum", R.drawable.constellations_scutum);
        CONSTELLATION_IMAGES.put("Serpens", R.drawable.constellations_serpens);
        CONSTELLATION_IMAGES.put("Sextans", R.drawable.constellations_sextans);
        CONSTELLATION_IMAGES.put("Taurus", R.drawable.constellations_taurus);
        CONSTELLATION_IMAGES.put("Telescopium", R.drawable.constellations_telescopium);
        CONSTELLATION_IMAGES.put("Triangulum", R.drawable.constellations_triangulum);
        CONSTELLATION_IMAGES.put("Triangulum Austrinus", R.drawable.constellations_triangulum_austrinus);
        CONSTELLATION_IMAGES.put("Tucana", R.drawable.constellations_tucana);
        CONSTELLATION_IMAGES.put("Ursa Major", R.drawable.constellations_ursa_major);
        CONSTELLATION_IMAGES.put("Ursa Minor", R.drawable.constellations_ursa_minor);
        CONSTELLATION_IMAGES.put("Vela", R.drawable.constellations_vela);
        CONSTELLATION_IMAGES.put("Virgo", R.drawable.constellations_virgo);
        CONSTELLATION_IMAGES.put("Volans", R.drawable.constellations_volans);
        CONSTELLATION_IMAGES.put("Vulpecula", R.drawable.constellations_vulpecula);
    }

    /**
     * Entry point for layout, called by every loader after it sets the flags. dimmed wins over
     * drawBackground, so a dimmed scene is only centered even if drawBackground is also set. After
     * the chosen layout runs, the bounds are copied from offset, headerHeight, layoutWidth and
     * contentBottom. offset is 0 in all three layouts, so the bounds run from x = 0 to x = width.
     */
    public static void layoutHud(SkrillexScene args, int width, int height, float bottomAdjust) {
        args.screenWidth = width;

        if (args.dimmed) {
            centerBackground(args, width, height);
        } else if (args.drawBackground) {
            layoutHudWithLogo(args, width, height, bottomAdjust);
        } else {
            layoutHudCompact(args, width, height, bottomAdjust);
        }
        args.boundLeft = args.offset;
        args.boundTop = args.headerHeight;
        args.boundRight = args.offset + args.layoutWidth;
        args.boundBottom = args.contentBottom;
    }

    /**
     * Two-pass layout for scenes that draw their background. The first pass walks the widgets top
     * to bottom, wrapping inline ones into rows, fixing their y and measuring the widest row. The
     * second pass centers that width horizontally and assigns x. Both passes read args.elements in
     * the same order.
     */
    private static void layoutHudWithLogo(SkrillexScene args, int width, int height,
            float bottomAdjust) {
        // stretchPad is the horizontal gap after each inline widget; lineHeight also serves as the
        // vertical gap between rows (padY).
        int stretchPad = 40;
        int lineHeight = 48;
        int padY = lineHeight;
        float logoFactor = 0.75f;
        int wrapWidth = width;

        args.offset = 0;
        args.layoutWidth = wrapWidth;

        int left = 0;
        int right = wrapWidth;
        // Screens wider than 1080 px use a 1080 px column centered on screen: at width 1440, left
        // = 720 - 540 = 180 and right = 1260.
        if (width > 1080) {
            logoFactor = 1f;
            left = width / 2 - 540;
            right = left + 1080;
        }

        // The background starts at its left edge and may scroll by its extra width, so a 2160 px
        // image on a 1080 px screen gives scrollRange 1080. It is centered vertically, and an
        // image narrower than the screen gives a negative range.
        if (args.background != null) {
            args.scrollRange = args.background.getWidth() - width;
            args.imageX = 0;
            args.imageY = (height - args.background.getHeight()) / 2;
        }

        // layout graphics

        int y = (int) (0.13f * height);
        int maxWidth = 0;
        int x = left;

        // The header starts 13% down the screen, which is 312 px on a 2400 px tall screen. The
        // overlay's top-left sits there, and the content below it starts after the overlay's
        // scaled height plus one padY.
        args.headerHeight = y;
        args.overlay.setY(y);
        args.overlay.positionTopLeft(x, y, 1);
        y += args.overlay.getScaledHeight() + padY;

        if (!args.drawBackground && args.foreground != null
                && args.foreground.bitmap != null) {
            args.foreground.positionHCentered(width / 2, y, logoFactor);
            y += args.foreground.getScaledHeight() + padY;
            maxWidth = args.foreground.getScaledWidth();
        }

        // layout text
        y += bottomAdjust;
        // bottomAdjust moves the text line and every widget below it. The text line itself takes
        // one lineHeight before the first widget row.
        args.textY = y;
        args.textX = left;
        y += lineHeight;
        int textHeight = 0;

        x = left;
        int lineWidth = 0;
        // newLine is true when the next inline widget starts a fresh row, so that widget never
        // wraps and always sets the row height.
        boolean newLine = true;

        if (args.elements != null) {
            Iterator<Widget> it = args.elements.iterator();
            while (it.hasNext()) {
                Widget gfx = it.next();
                if (gfx != null) {
                    int w = gfx.getScaledWidth();
                    // lineWidth starts as the widget's own width, so a centered mode 1 widget
                    // counts toward maxWidth at its full width.
                    lineWidth = w;
                    // mode 1 widgets sit centered on a row of their own
                    if (gfx.getMode() == 1) {
                        // An unfinished inline row above is closed by adding its height, without
                        // the padY gap, before the centered row starts.
                        if (!newLine) {
                            y += textHeight;
                        }
                        textHeight = gfx.getScaledHeight();
                        gfx.positionHCentered(width / 2, y, 1);
                        y += textHeight + padY;

                        newLine = true;
                        // Here contentBottom includes the trailing padY, unlike the inline case
                        // below.
                        args.contentBottom = y;
                        x = left;
                    } else {
                        // && binds tighter than ||. A taller widget raises the row height only if
                        // it still fits on the row; a widget that is about to wrap sets the height
                        // of the new row instead.
                        if (newLine || gfx.getScaledHeight() > textHeight && x + w <= right) {
                            textHeight = gfx.getScaledHeight();
                        }
                        // Wrap example: with left 0 and right 1080, widgets 600 and 500 px wide
                        // land at x 0 and then 640. Since 640 + 500 > 1080, the second widget
                        // moves down by the first row's height plus padY and restarts at left.
                        if (!newLine && x + w > right) {
                            y += textHeight + padY;
                            textHeight = gfx.getScaledHeight();
                            x = left;
                        }
                        // Row width is measured from left and includes this widget but not its
                        // trailing stretchPad. Only y is set now, because x depends on the
                        // centering done after this loop.
                        lineWidth = x + w - left;
                        gfx.setY(y);
                        x += gfx.getScaledWidth();
                        x += stretchPad;

                        args.contentBottom = y + textHeight;
                        newLine = false;
                    }
                    if (maxWidth < lineWidth) {
                        maxWidth = lineWidth;
                    }
                }
            }
        }

        // center the widest line horizontally
        int lineLeft = width / 2 - maxWidth / 2;
        // The widest row is centered: at width 1080 with maxWidth 600, lineLeft = 540 - 300 = 240.
        // The overlay and the text move to that edge plus the scene's padX, which is 156 for one
        // day widget set and 0 otherwise. Their y keeps the value from the first pass.
        args.overlay.setX(lineLeft + args.padX);
        args.overlay.updatePosition();

        args.textX = lineLeft + args.padX;
        if (args.elements != null) {
            Iterator<Widget> iterator = args.elements.iterator();
            // The second pass walks the list again to assign x. Mode 1 widgets keep the x given by
            // positionHCentered, while inline widgets are placed from lineLeft and wrap at the
            // same right edge.
            newLine = false;
            x = lineLeft;
            while (iterator.hasNext()) {
                Widget widget = iterator.next();
                if (widget != null) {
                    int w;
                    if (widget.getMode() == 1) {
                        newLine = true;
                    } else {
                        w = widget.getScaledWidth();
                        if (!newLine && x + w > right) {
                            x = lineLeft;
                        }
                        lineWidth = x - lineLeft + w;
                        widget.setX(x);
                        widget.updatePosition();
                        x += widget.getScaledWidth();
                        x += stretchPad;

                        newLine = false;
                    }
                    if (maxWidth < lineWidth) {
                        maxWidth = lineWidth;
                    }
                }
            }
        }
    }

     /**
      * Single-pass layout used when the background is not drawn. Widgets are placed top-left in
      * wrapping rows from a 48 px margin, or from the centered 1080 px column on wider screens.
      * There is no horizontal centering, and the scene's padX is not read.
      */
     private static void layoutHudCompact(SkrillexScene args, int width, int height,
            float bottomAdjust) {
        int stretchPad = 40;
        int lineHeight = 48;
        int padX = 48;
        int padY = lineHeight;
        float logoFactor = 0.75f;
        int wrapWidth = width;

        args.offset = 0;

        // centered fixed width layout

        args.layoutWidth = wrapWidth;

        // On screens up to 1080 px, rows start 48 px in but still wrap at the full width.
        int left = padX;
        int right = wrapWidth;
        if (width > 1080) {
            left = width / 2 - 540;
            right = left + 1080;
            logoFactor = 1;
        }

        if (args.background != null) {
            args.scrollRange = args.background.getWidth() - width;
            args.imageX = 0;
            args.imageY = (height - args.background.getHeight()) / 2;
        }

        // layout graphics

        int y = (int) (0.13f * height);
        int x = left;

        args.headerHeight = y;
        // Unlike the two-pass layout, the overlay gets its final top-left position here, because
        // no second pass follows.
        args.overlay.positionTopLeft(x, y, 1);
        y += args.overlay.getScaledHeight() + padY;

        // A loaded foreground image is centered at 75% scale on screens up to 1080 px wide and at
        // full scale on wider ones. It pushes the text down by its scaled height plus padY.
        if (!args.drawBackground && args.foreground != null
                && args.foreground.bitmap != null) {
            args.foreground.positionHCentered(width / 2, y, logoFactor);
            y += args.foreground.getScaledHeight() + padY;
        }

        // layout text
        y += bottomAdjust;
        args.textY = y;
        args.textX = left;
        y += lineHeight;
        int textHeight = 0;

        x = left;
        int lineWidth = 0;
        boolean newLine = true;

        if (args.elements != null) {
            Iterator<Widget> it = args.elements.iterator();
            while (it.hasNext()) {
                Widget gfx = it.next();
                if (gfx != null) {
                    int w = gfx.getScaledWidth();
                    // The row rules match the two-pass layout: a widget that wraps sets the new
                    // row's height, and a taller widget raises the current row only if it fits.
                    if (newLine || gfx.getScaledHeight() > textHeight && x + w <= right) {
                        textHeight = gfx.getScaledHeight();
                    }
                    if (!newLine && x + w > right) {
                        y += textHeight + padY;
                        textHeight = gfx.getScaledHeight();
                        x = left;
                    }
                    lineWidth = x + w - left;
                    // Each widget is final as soon as it is placed. getMode is not consulted here,
                    // so mode 1 widgets wrap inline like the others.
                    gfx.positionTopLeft(x, y, 1);
                    x += gfx.getScaledWidth();
                    x += stretchPad;

                    args.contentBottom = y + textHeight;
                    newLine = false;
                }
            }
        }
    }

    /**
     * Dimmed layout: there is no header, the content spans the full height, and the background is
     * centered on both axes with no scrolling. A 1440 px wide image on a 1080 px screen gets
     * imageX = -180. The overlay, text and widgets are left unpositioned.
     */
    private static void centerBackground(SkrillexScene args, int width, int height) {
        args.offset = 0;
        args.headerHeight = 0;
        args.layoutWidth = width;

        args.contentBottom = height;

        if (args.background != null) {
            args.scrollRange = 0;
            args.imageX = (width - args.background.getWidth()) / 2;
            args.imageY = (height - args.background.getHeight()) / 2;
        }

    }

    /**
     * Day scene: picks a background from contentCounter, drops any foreground, sets the day logo
     * overlay and fixed text, and builds widgets, a fixed preview set when preview is true and a
     * random set otherwise. Screens taller than 2000 px get mode 1 widgets, which the two-pass
     * layout centers on rows of their own.
     */
    public static void loadEarthScene(Context context, SkrillexScene args,
            int contentCounter, int width, int height, float bottomAdjust, boolean preview) {
        // background

        boolean loaded = false;
        int count = DayImages.countDayImages(context);
        // The count > 0 test comes first so that an empty day-image set never reaches
        // contentCounter % count, which would divide by zero. contentCounter must not be negative,
        // because Java's % keeps the sign of the left operand. The server numbers its images
        // from 1, so count images are day images 1 to count.
        if (count > 0 && DayImages.hasDayImage(context, contentCounter % count + 1)) {
            // With 5 day images and contentCounter 7, day image 7 % 5 + 1 = 3 is decoded, and the
            // previous background bitmap is passed to the decoder.
            args.background = DayImages.decodeDayImage(context, contentCounter % count + 1,
                    args.background);
            loaded = true;
        }
        // Reached when there are no day images or the chosen one is absent. With contentCounter 7,
        // the bundled wallpaper at index 7 % 3 = 1 is decoded instead.
        if (!loaded) {
            args.background = DayImages.decodeResourceImage(context.getResources(),
                    EARTH_WALLPAPERS[contentCounter % EARTH_WALLPAPER_COUNT], args.background);
        }

        // Day scenes carry no foreground; the widget's bitmap reference is cleared before the
        // widget itself is dropped.
        if (args.foreground != null) {
            args.foreground.bitmap = null;
            args.foreground = null;
        }

        // text

        args.prefix = "<<_";
        args.word = "NANOU";
        args.suffix = ">>";
        // setEmojiWidget returns the reused or newly created overlay, so the result must be stored
        // back in the scene.
        args.overlay = setEmojiWidget(context.getResources(), args.overlay, R.drawable.widget_skrillex_logo_day);

        if (preview) {
            initPreviewWidgets(context.getResources(), args, true,
                    isTallScreen(height));
        } else {
            initWidgets(context.getResources(), args, true, isTallScreen(height), false);
        }

        // The flags are set just before layoutHud because it reads them to choose the layout with
        // the background drawn.
        args.dimmed = false;
        args.drawBackground = true;
        layoutHud(args, width, height, bottomAdjust);
    }

    /**
     * Night scene: the constellation is the element of stars at index contentCounter %
     * stars.size(), so with 12 names and a counter of 14 it is the third name. stars must be
     * non-empty and the counter non-negative, or the modulo or the index throws. The
     * constellation's image becomes the foreground and its name becomes the text word. Priority
     * constellations on screens 2000 px tall or less get the reduced widget set.
     */
    public static void loadConstellationScene(Resources res, SkrillexScene args, List<String> stars,
            int contentCounter, int width, int height, float bottomAdjust, boolean preview) {
        // background

        args.background = pickSpaceBackground(res, args.background);

        String constellation = stars.get(contentCounter % stars.size());
        Log.d("HUDManager", "constellation: " + constellation);

        // An existing foreground widget is reconfigured in place rather than replaced. Either way,
        // loadResources follows before layout measures the widget.
        if (args.foreground != null) {
            args.foreground.setup(CONSTELLATION_IMAGES.get(constellation), 1, 1);
        } else {
            args.foreground = new Widget(CONSTELLATION_IMAGES.get(constellation), 1, 1);
        }
        args.foreground.loadResources(res);

        // text

        args.prefix = ">//";
        args.word = constellation;
        args.suffix = "";
        args.overlay = setEmojiWidget(res, args.overlay, R.drawable.widget_skrillex_logo_night);

        // widgets

        if (preview) {
            initPreviewWidgets(res, args, false, isTallScreen(height));
        } else {
            // full is true only for the seven names in isPriorityConstellation.
            initWidgets(res, args, false, isTallScreen(height), isPriorityConstellation(constellation));
        }

        args.dimmed = false;
        // drawBackground false sends layout to the single-pass branch, which centers the
        // constellation image.
        args.drawBackground = false;
        layoutHud(args, width, height, bottomAdjust);
    }

    /**
     * Replaces the scene's widgets. Old widgets have their bitmap references cleared, a new list
     * is built, then each new widget loads its resources. The fallback set is chosen only for
     * night scenes on screens 2000 px tall or less whose constellation is a priority one.
     */
    private static void initWidgets(Resources res, SkrillexScene args, boolean day,
            boolean largeScreen, boolean full) {
        if (args.elements != null) {
            Iterator<Widget> iterator = args.elements.iterator();
            while (iterator.hasNext()) {
                Widget widget = iterator.next();
                widget.bitmap = null;
            }
        }

        if (day || largeScreen || !full) {
            createWidgets(args, day, largeScreen);
        } else {
            createFallbackWidgets(args); // small night screens with a priority constellation
        }

        // Both create methods assign a fresh list, so args.elements is non-null here even if it
        // was null on entry.
        Iterator<Widget> iterator = args.elements.iterator();
        while (iterator.hasNext()) {
            Widget widget = iterator.next();
            Log.d("HUDManager", "init widget");
            if (widget != null) {
                widget.loadResources(res);
            }
        }
    }

    /**
     * Scene holding only the default wallpaper: the text is emptied and the overlay, foreground
     * and widgets are removed. dimmed makes layoutHud center the image instead of laying out a
     * HUD.
     */
    public static void loadDefaultScene(Context context, SkrillexScene args,
            int width, int height, int bottomAdjust) {
        args.background = DayImages.decodeResourceImage(context.getResources(),
                R.drawable.default_wallpaper_skrillex, args.background);
        args.foreground = null;

        args.overlay = null;
        args.elements = null;
        args.prefix = "";
        args.word = "";
        args.suffix = "";

        args.dimmed = true;
        args.drawBackground = false;
        layoutHud(args, width, height, bottomAdjust);
    }

    /**
     * Builds a fresh widget list at random. Day scenes get one of six cases, with cases 2 and 5
     * sharing a sprite set; the second sprite of cases 1, 2 and 5 is added only on large screens.
     * Night scenes get the alien widget first, then one of five sprites. mode is 1 on tall screens
     * and 2 otherwise.
     */
    public static void createWidgets(SkrillexScene args, boolean daytime, boolean largeScreen) {
        int mode = largeScreen ? 1 : 2;

        args.elements = new ArrayList(2);
        args.padX = 0;

        if (daytime) {
            int day = new Random().nextInt(6);
            switch (day) {
                case 0: // scale
                    args.elements.add(new SpriteWidget(R.drawable.d_earth_scan_scale_sprite_24, 6, 6, 35, 0, 1, mode));
                    break;
                case 3: // gauges
                    args.elements.add(new SpriteWidget(R.drawable.d_gauges_sprite_24, 6, 7, 37, 1, 1, mode));
                    break;
                case 4: // barcharts
                    args.elements.add(new SpriteWidget(R.drawable.d_topo_scan_sprite_24, 7, 2, 14, 0, 0, mode, 18, 0));
                    args.elements.add(new SpriteWidget(R.drawable.d_equalizer_sprite_24, 10, 7, 70, 0, 0, mode));
                    break;
                case 1: // redraw
                    args.elements.add(new SpriteWidget(R.drawable.d_earth_layers_sprite_short_24, 4, 6, 24, 0, 1, mode));
                    if (largeScreen) {
                        args.elements.add(new SpriteWidget(R.drawable.d_hemispheres_sprite_24, 6, 4, 24, 0, 1, mode, 26, 0));
                    }
                    // This set shifts the overlay and text 156 px right in the two-pass layout;
                    // every other set leaves padX at 0.
                    args.padX = 156;
                    break;
                case 5: // repetitive
                case 2: // horizontal scan
                    args.elements.add(new SpriteWidget(R.drawable.d_earth_scan_horz_sprite_24, 5, 3, 14, 1, 1, mode));
                    if (largeScreen) {
                        args.elements.add(new SpriteWidget(R.drawable.d_scale_sprite_24, 5, 2, 9, 0, 1, mode, 20, 0));
                    }
                    break;
                default:
                    break;
            }
        } else {
            args.elements.add(new Widget(R.drawable.alien, 0, 1));

            int night = new Random().nextInt(5);
            Log.d("HUDManager", "widget set: night " + night);
            switch(night) {
                case 2: // gauges
                    args.elements.add(new SpriteWidget(R.drawable.n_gauges_sprite_24, 8, 5, 37, 1, 0, mode));
                    break;
                case 4: // radar
                    args.elements.add(new SpriteWidget(R.drawable.n_radar_sprite_24, 10, 8, 72, 0, 0, mode));
                    break;
                case 0: // waves
                    args.elements.add(new SpriteWidget(R.drawable.n_sound_waves_sprite_24, 6, 5, 27, 1, 0, mode));
                    break;
                case 3: // barchart
                    args.elements.add(new SpriteWidget(R.drawable.n_equalizer_sprite_24, 10, 7, 70, 0, 0, mode));
                    break;
                case 1: // levels
                    args.elements.add(new SpriteWidget(R.drawable.n_levels_sprite_24, 5, 10, 49, 0, 0, mode, 16, 0));
            }
        }

    }

    /**
     * Reduced night set: the alien widget plus the sound-wave sprite in mode 2, the same pair the
     * night preview builds on small screens.
     */
    private static void createFallbackWidgets(SkrillexScene args) {
        int mode = 2;

        args.elements = new ArrayList(2);
        args.padX = 0;

        args.elements.add(new Widget(R.drawable.alien, 0, 1));

        args.elements.add(new SpriteWidget(R.drawable.n_sound_waves_sprite_24, 6, 5, 27, 1, 0, mode));
    }

    /**
     * Exact, case-sensitive match against seven names, all of them keys of CONSTELLATION_IMAGES; a
     * null name throws NullPointerException.
     */
    private static boolean isPriorityConstellation(String constellation) {
        return constellation.equals("Ursa Minor")
                || constellation.equals("Bootes")
                || constellation.equals("Ophiuchus")
                || constellation.equals("Orion")
                || constellation.equals("Puppis")
                || constellation.equals("Eridanus")
                || constellation.equals("Hercules")
                ;
    }


    /**
     * Preview counterpart of initWidgets, with the same clear, rebuild and load steps but a fixed
     * widget set instead of a random one.
     */
    private static void initPreviewWidgets(Resources res, SkrillexScene args, boolean day, boolean largeScreen) {
        if (args.elements != null) {
            Iterator<Widget> iterator = args.elements.iterator();
            while (iterator.hasNext()) {
                Widget widget = iterator.next();
                widget.bitmap = null;
            }
        }

        createPreviewWidgets(args, day, largeScreen);

        Iterator<Widget> iterator = args.elements.iterator();
        while (iterator.hasNext()) {
            Widget widget = iterator.next();
            Log.d("HUDManager", "init widget");
            if (widget != null) {
                widget.loadResources(res);
            }
        }
    }

    /**
     * The day preview is the gauge sprite also used by random day case 3. The night preview is the
     * alien widget plus the sound-wave sprite.
     */
    private static void createPreviewWidgets(SkrillexScene args, boolean day, boolean largeScreen) {
        Log.d("HUDManager", "largeScreen " + largeScreen);
        Log.d("HUDManager", "getting preview widgets");
        int mode = largeScreen ? 1 : 2;

        args.elements = new ArrayList(2);
        args.padX = 0;

        if (day) {
            args.elements.add(new SpriteWidget(R.drawable.d_gauges_sprite_24, 6, 7, 37, 1, 1, mode));
        } else {
            args.elements.add(new Widget(R.drawable.alien, 0, 1));
            args.elements.add(new SpriteWidget(R.drawable.n_sound_waves_sprite_24, 6, 5, 27, 1, 0, mode));
        }

    }

    /**
     * Uniform random pick among the three space backgrounds. The old bitmap is passed to the
     * decoder, and the returned bitmap replaces it in the scene.
     */
    private static Bitmap pickSpaceBackground(Resources res, Bitmap oldBackground) {
        int pick = new Random().nextInt(SPACE_WALLPAPER_COUNT);
        return DayImages.decodeResourceImage(res, SPACE_WALLPAPERS[pick], oldBackground);
    }

    /**
     * Pairs the given logo with a random emoji in one flashing overlay. The overlay is created
     * only when none exists, and its resources are reloaded in both cases.
     */
    private static FlashWidget setEmojiWidget(Resources res, FlashWidget overlay, int skrillexLogo) {
        int pick = new Random().nextInt(ALIEN_EMOJIS.length);
        if (overlay == null) {
            overlay = new FlashWidget(skrillexLogo, ALIEN_EMOJIS[pick], 0, 1);
        } else {
            overlay.setupFlash(skrillexLogo, ALIEN_EMOJIS[pick], 0, 1);
        }
        overlay.loadResources(res);
        return overlay;
    }

    /**
     * The test is strictly greater than 2000 px, so a 2000 px screen is not tall; tall screens get
     * mode 1 widgets.
     */
    public static boolean isTallScreen(int height) {
        return height > 2000;
    }
}
