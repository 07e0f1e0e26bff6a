/*
 * Builds image paths from packed resource ids and reads nested arrays and strings from
 * DataInputStream, with each count stored in 1, 2 or 4 bytes. In a packed id, the low 16 bits are
 * the resource number, whose thousands digit picks the folder. The high 16 bits hold two 8-bit
 * palette indexes for recoloring. readSized and writeSized are the shared primitives for the
 * counts. All methods are static, and on I/O failure they print the stack trace and fall back to
 * null or -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public abstract class ResourceUtil {
    // 创建指定图片
    public static final Image loadImage(int idx) {
        // Example: id 2005 selects folder entry 2, which gives "/res/_2_fight/2005.png". The file
        // name keeps the full number, not getIndex.
        String path = "/res/" + getFolderName(idx) + (idx & 0x0000FFFF) + ".png";
        try {
            int k;
            // 颜色ID
            if ((k = idx >> 16) == 0) {
                return Image.createImage(path);
            } else {
                return GameLoader.loadColoredImage(path, GameLoader.palettes[k >> 8], GameLoader.palettes[k & 0xff], false);
            }
        } catch (Exception ex) {
            System.out.println("createImage er  file_name = " + idx + "  ex = " + ex);
            return null;
        }
    }

    // 压缩ID
    public static final int packId(int idx, int r, int g) {
        // Example: packId(2005, 1, 2) gives 2005 + (258 << 16). r and g should each fit in 8 bits,
        // because a wider g runs into r's byte.
        return (idx & 0x0000FFFF) + //
                ((r << 8 | g) << 16);
    }

    // 资源目录名
    public static final String getFolderName(int idx) {
        // The array has 14 entries, so resource numbers from 14000 up index past its end.
        return (new String[]{"", "_1_actor/", "_2_fight/", "_3_building/", "_4_data/", "_5_demo/", "_6_trap/", "_7_effect/", "_8_gamemenu/", "", "", "", "",
                "_13_pk/",}
        )[(idx & 0x0000FFFF) / 1000];
    }

    // 索引
    public static final int getIndex(int idx) {
        // Example: 2005 gives 5.
        return (idx & 0x0000FFFF) % 1000;
    }

    // 三维
    public static final byte[][][] readByte3D(DataInputStream stream) {
        try {
            // The outer count is one signed byte, so values above 127 read back as negative.
            byte[][][] result = new byte[stream.readByte()][][];
            for (int i = 0; i < result.length; ++i) {
                result[i] = readByte2D(stream);
            }
            return result;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // 二维
    public static final byte[][] readByte2D(DataInputStream stream) {
        // A failed count read gives -1 from readSized, and creating an array with that size
        // throws.
        byte[][] result = new byte[readSized(stream, 1)][];
        for (int i = 0; i < result.length; ++i) {
            result[i] = readByteArray(stream);
        }
        return result;
    }

    public static final byte[] readByteArray(DataInputStream stream) {
        try {
            // The length prefix is one signed byte, and readFully then reads exactly that many
            // bytes; a short stream gives null.
            byte[] result = new byte[readSized(stream, 1)];
            stream.readFully(result);
            return result;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * outerWidth, middleWidth and innerWidth are the byte widths (1, 2 or 4) of the outer, middle
     * and inner counts.
     */
    public static final short[][][] readShort3D(DataInputStream stream, byte outerWidth, byte middleWidth, byte innerWidth) {
        // Each width is passed one level down: outerWidth for the top count, middleWidth for each
        // 2D block's count, and innerWidth for each array's length.
        short[][][] result = new short[readSized(stream, outerWidth)][][];
        for (int i = 0; i < result.length; ++i) {
            result[i] = readShort2D(stream, middleWidth, innerWidth);
        }
        return result;
    }

    public static final short[][] readShort2D(DataInputStream stream, byte outerWidth, byte innerWidth) {
        short[][] result = new short[readSized(stream, outerWidth)][];
        for (int i = 0; i < result.length; ++i) {
            result[i] = readShortArray(stream, innerWidth);
        }
        return result;
    }

    public static final short[] readShortArray(DataInputStream stream, byte countWidth) {
        short[] result;
        try {
            // Each element is a big-endian 16-bit readShort.
            result = new short[readSized(stream, countWidth)];
            for (int i = 0; i < result.length; ++i) {
                result[i] = stream.readShort();
            }
            return result;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // 按字节数（1、2、4）读取整数，失败返回-1
    public static final int readSized(DataInputStream stream, int width) {
        try {
            switch (width) {
                case 1:
                    return stream.readByte();

                case 2:
                    return stream.readShort();

                case 4:
                    return stream.readInt();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public static final String[][] readString2D(DataInputStream stream, byte outerWidth, byte innerWidth) {
        String[][] result = new String[readSized(stream, outerWidth)][];
        for (int i = 0; i < result.length; ++i) {
            result[i] = readStringArray(stream, innerWidth);
        }
        return result;
    }

    public static final String[] readStringArray(DataInputStream stream, byte countWidth) {
        try {
            // Each string is read with readUTF: a 2-byte length followed by modified UTF-8.
            String[] result = new String[readSized(stream, countWidth)];
            for (int i = 0; i < result.length; ++i) {
                result[i] = stream.readUTF();
            }
            return result;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Mirror of readSized: writeByte and writeShort keep only the low 8 or 16 bits of data. Any
     * other width writes nothing, and errors are only printed.
     */
    public static final void writeSized(DataOutputStream stream, int width, int data) {
        try {
            switch (width) {
                case 1:
                    stream.writeByte(data);
                    break;

                case 2:
                    stream.writeShort(data);
                    break;

                case 4:
                    stream.writeInt(data);
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
