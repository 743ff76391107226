package ids;

/** Drawable resource ids; each field is named after its id in hex. */
public abstract class ImageIds {
    /**
     * Same 0x7f07 range as DrawableIds: 0x7f07006d = 2131165184 + 109 = 2131165293.
     */
    public static int id7f07006d = 2131165293;
    public static int id7f07006e = 2131165294;
    public static int id7f070073 = 2131165299;
    public static int id7f070077 = 2131165303;
    public static int id7f07007c = 2131165308;
}
