/*
 * Fetches an abonent's photo from the shared core as raw bytes when constructed and records their
 * CRC32, then hands callers the bytes, GUID, checksum and a format name. Construction does all the
 * work, so the getters never contact the core again; if the core signals an error, the stack trace
 * is printed, the bytes stay null and the checksum stays zero.
 */
package ru.renvorix.aegis.web.gfr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;

public class GfrAbonentObjInfo {
    private static AegisCore core = CoreInstance.getCore();
    private static final Logger log = LoggerFactory.getLogger(GfrSecuredObject.class);
    
    private static final String PHOTO_FIELD_NAME = "photo";    
    private static final String[] mImgFileFormats = { "png", "bmp", "jpg" };
    private String abonentType;
    private String abonentGuid;
    private byte[] imgBytes;
    private long checkSum;

    public GfrAbonentObjInfo(String abonentType, String abonentGuid) {
        this.abonentType = abonentType;
        this.abonentGuid = abonentGuid;
        initImage();
    }
    
    /**
     * Both core calls use the same parameter name, and the read length comes from the reported
     * parameter size; the checksum is computed only after the bytes arrive.
     */
    private void initImage()
    {
        try 
        {
            AegisCoreObject abonent = core.GetObject(abonentType, abonentGuid);
            long size = abonent.GetParamSize(PHOTO_FIELD_NAME);
            imgBytes = abonent.GetParamBinary(PHOTO_FIELD_NAME, (int)size);            
            checkSum = getCRC32Checksum(imgBytes);
        } catch (HresultNotNullException ex) 
        {
            ex.printStackTrace();
        }

    }
    
    /**
     * Example: an empty array gives 0, the CRC32 of no data.
     */
    public static long getCRC32Checksum(byte[] bytes) {
        Checksum crc32 = new CRC32();
        crc32.update(bytes, 0, bytes.length);
        return crc32.getValue();
    }
    
    /**
     * Returns null when reading fails, after logging the error, and also when ImageIO finds no
     * reader for the bytes.
     */
    private static BufferedImage getImage(byte[] bytes) {
        BufferedImage originalImage = null;
        try (InputStream inputStream = new ByteArrayInputStream(bytes)) {
            originalImage = ImageIO.read(inputStream);
        } catch (IOException exc) {
            log.error(exc.getLocalizedMessage(), exc);
        }
        return originalImage;
    }

    public byte[] getImageBytes() {
        return imgBytes;
    }

    /**
     * Always reports the first listed format, whatever the stored bytes hold.
     */
    public String getImageFormat() {
        return mImgFileFormats[0];
    }

    public String getAbonentGUID() {
        return abonentGuid;
    }

    public long getCheckSum() {
        return checkSum;
    }
}
