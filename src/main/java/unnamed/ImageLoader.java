package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A named set of image ids. Every loaded image is kept in one table shared by all sets, keyed by
 * the full id (file number in the low 16 bits, palette pair in the high 16 bits).
 */
public final class ImageLoader {

    // 已加载的图片（全部图片集共用）
    private static Hashtable images = new Hashtable();

    // 全部图片集
    private static Vector sets = new Vector();

    private String name;

    // 批量加载的嵌套层数
    private int depth;

    // 本图片集的图片ID
    public int[] ids = new int[0];

    public ImageLoader(String name) {
        this.name = name;
        sets.addElement(this);
    }

    /**
     * Starts a batch. Ids added until finishLoad are only listed, not loaded. The list is kept.
     */
    public final void beginLoad() {
        depth++;
    }

    /**
     * Lists id in this set. Outside a batch the image is loaded at once.
     */
    public final void loadImage(int id) {
        int[] list = ids;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == id) {
                if (depth == 0) {
                    getImage(id);
                }
                return;
            }
        }
        int[] grown = new int[list.length + 1];
        System.arraycopy(list, 0, grown, 0, list.length);
        grown[list.length] = id;
        ids = grown;
        if (depth == 0) {
            getImage(id);
        }
    }

    public final void loadImage(short[] idList) {
        if (idList == null) {
            return;
        }
        for (int i = 0; i < idList.length; i++) {
            loadImage(idList[i]);
        }
    }

    public final void loadImages(int[] idList) {
        if (idList == null) {
            return;
        }
        for (int i = 0; i < idList.length; i++) {
            loadImage(idList[i]);
        }
    }

    /**
     * Ends a batch. Every id in the list is loaded when this returns, also when batches are
     * nested or when no batch was begun.
     */
    public final void finishLoad() {
        if (depth > 0) {
            depth--;
        }
        int[] list = ids;
        for (int i = 0; i < list.length; i++) {
            if (getImage(list[i]) == null) {
                System.out.println(name + " load er: id = " + list[i]);
            }
        }
    }

    /**
     * Empties the set and drops its images, except those that another set still lists.
     */
    public final void release() {
        int[] list = ids;
        ids = new int[0];
        for (int i = 0; i < list.length; i++) {
            boolean shared = false;
            for (int j = 0; j < sets.size() && !shared; j++) {
                int[] other = ((ImageLoader) sets.elementAt(j)).ids;
                for (int k = 0; k < other.length; k++) {
                    if (other[k] == list[i]) {
                        shared = true;
                        break;
                    }
                }
            }
            if (!shared) {
                images.remove(new Integer(list[i]));
            }
        }
        System.gc();
    }

    /**
     * Returns the image for a full id, loading and keeping it if it is not loaded yet. Ids whose
     * file number is 14000 or more have no folder and give null.
     */
    public static final Image getImage(int id) {
        if ((id & 0x0000FFFF) >= 14000) {
            return null;
        }
        Integer key = new Integer(id);
        Image img = (Image) images.get(key);
        if (img == null) {
            img = ResourceUtil.loadImage(id);
            if (img != null) {
                images.put(key, img);
            }
        }
        return img;
    }
}
