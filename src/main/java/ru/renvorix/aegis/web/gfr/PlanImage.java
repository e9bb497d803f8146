/*
 * Turns a plan's background, stored on an IMAGE core object, into a BufferedImage with its plan
 * and image names, guids and format. getPlanImage is the factory: it decodes the bytes, records
 * the original size and scales the image down to fit 1280x800 while keeping its aspect ratio. It
 * returns null for null arguments, for a background of 4 bytes or less, or for bytes that cannot
 * be decoded. getImageBytes re-encodes the current image in the stored format, and isScaled tells
 * whether scaling changed the size.
 */
package ru.renvorix.aegis.web.gfr;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.util.XbiUtils;

public class PlanImage {

    private static final Logger log = LoggerFactory.getLogger(PlanImage.class);

    private String planName;
    private String planGuid;
    private String imageName;
    private String imageGuid;
    private String imageFormat;
    private GfrSecuredObject securedObject;
    private BufferedImage image;
    /**
     * The getters return these same arrays, so a caller that writes into them changes this
     * object's state.
     */
    private int[] originalDimensions = new int[2];  // 0 - width , 1 - height 
    private int[] dimensions = new int[2];          // 0 - width , 1 - height 

    private PlanImage() {
    }

    public String getPlanGuid() {
        return planGuid;
    }

    public void setPlanGuid(String planGuid) {
        this.planGuid = planGuid;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getImageGuid() {
        return imageGuid;
    }

    public void setImageGuid(String guid) {
        this.imageGuid = guid;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public GfrSecuredObject getSecuredObject() {
        return securedObject;
    }

    public void setSecuredObject(GfrSecuredObject securedObject) {
        this.securedObject = securedObject;
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public int[] getOriginalDimensions() {
        return originalDimensions;
    }

    public int[] getDimensions() {
        return dimensions;
    }

    /**
     * Returns without change for bounds below 1 or when the image already fits. Otherwise it
     * computes new sizes from the original aspect ratio and replaces image with the scaled copy.
     */
    public void compressImage(int width, int height) {

        boolean isIncorrectSizeValues = width < 1 || height < 1;
        if (isIncorrectSizeValues) {
            return;
        }

        // While dimensions are still 0x0 (initializeDimensions not called), no positive bound is
        // smaller, so nothing is scaled.
        if (!isNeedScaling(width, height)) {
            return;
        }

        setCompressedImagesSizes(width, height);
        this.image = XbiUtils.getScaledInstance(
                this.image,
                dimensions[0],
                dimensions[1],
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR,
                true);
    }

    /**
     * Get PlanImage object
     *
     * @param byteArray bytes of image
     * @param imageSize
     * @param formatName
     * @return PlanImage object of input image
     */
    @Deprecated
    public static PlanImage getImage(byte[] byteArray, int imageSize, String formatName) {
        // Dimensions are never initialised here, so compressImage has no effect and isScaled is
        // false. The image is null if the bytes cannot be decoded.
        PlanImage planImage = new PlanImage();
        BufferedImage image = getImage(byteArray);

        planImage.setImage(image);
        planImage.setImageFormat(formatName);

        return planImage;
    }

    /**
     * Pins the side that reaches its bound first and derives the other from the original aspect
     * ratio, truncating. For example, 2560x1600 into 1280x800 has ratio 1.6 and gives 1280x800.
     * 1000x2000 has ratio 0.5 and gives 400x800. 3000x1000 gives 1280x426. 1500x1000 gives 1200x800.
     */
    private void setCompressedImagesSizes(int maxWidth, int maxHeight) {

        int imageWidth = 0;
        int imageHeight = 0;

        double ratio = (double) originalDimensions[0] / (double) originalDimensions[1];
        // An image narrower than the box, relative to its height, is bound by height; otherwise it
        // is bound by width.
        boolean isVerticalModeImage = ratio < (double) maxWidth / (double) maxHeight;
        if (isVerticalModeImage) {
            imageHeight = maxHeight;
            imageWidth = (int) (imageHeight * ratio);
        } else {
            imageWidth = maxWidth;
            imageHeight = (int) (imageWidth / ratio);
        }

        this.dimensions[0] = imageWidth;
        this.dimensions[1] = imageHeight;
    }

    /**
     * @param imageObject Aegis object for plan image
     * @param planObject Aegis object for plan
     * @param securedObject
     * @return object with info about plan
     */
    public static PlanImage getPlanImage(AegisCoreObject imageObject, AegisCoreObject planObject, GfrSecuredObject securedObject) {

        PlanImage planImage = null;
        // Any null argument yields null with no core calls.
        if (imageObject == null || planObject == null || securedObject == null) {
            return planImage;
        }

        try {
            long size = imageObject.GetParamSize("background");
            // Only backgrounds larger than 4 bytes are treated as images
            if (size > 4) {
                String guid = imageObject.GetGUID();
                // The size read above is cast to int to fetch exactly that many bytes.
                byte[] bytes = imageObject.GetParamBinary("background", (int) size);
                BufferedImage originalImage = getImage(bytes);

                if (originalImage != null) {
                    // scale down to fit into 1280x800
                    planImage = new PlanImage();
                    planImage.setPlanGuid(planObject.GetGUID());
                    planImage.setPlanName(planObject.GetName());
                    planImage.setImageGuid(guid);
                    planImage.setImageName(imageObject.GetName());
                    planImage.setImageFormat(getImageFormat(imageObject));
                    planImage.setSecuredObject(securedObject);
                    planImage.setImage(originalImage);
                    // This must run before compressImage so the ratio and the fit check see the
                    // real size.
                    planImage.initializeDimensions();
                    planImage.compressImage(1280, 800);
                }
            }
        } catch (HresultNotNullException exc) {
            log.error(exc.getLocalizedMessage(), exc);
        }
        return planImage;
    }

    private static BufferedImage getImage(byte[] bytes) {
        BufferedImage originalImage = null;
        try (InputStream inputStream = new ByteArrayInputStream(bytes)) {
            // ImageIO.read returns null when no installed reader recognises the bytes. An
            // IOException is logged and also ends in null.
            originalImage = ImageIO.read(inputStream);
        } catch (IOException exc) {
            log.error(exc.getLocalizedMessage(), exc);
        }
        return originalImage;
    }

    private void initializeDimensions() {
        int width = image.getWidth();
        int height = image.getHeight();

        this.originalDimensions[0] = width;
        this.originalDimensions[1] = height;

        this.dimensions[0] = width;
        this.dimensions[1] = height;
    }

    private static String getImageFormat(AegisCoreObject imageObject) {
        String imageFormat = null;
        try {
            imageFormat = imageObject.GetParamString("format");
        } catch (HresultNotNullException exc) {
            log.error(exc.getLocalizedMessage(), exc);
        } finally {
            // The finally block runs after a failed read too, so format falls back to "png"
            // whether the parameter failed, was null or was empty.
            if (imageFormat == null || imageFormat.isEmpty()) {
                imageFormat = "png";
            }
        }
        return imageFormat;
    }

    public boolean isScaled() {
        if (this.originalDimensions[0] != this.dimensions[0]) {
            return true;
        }
        if (this.originalDimensions[1] != this.dimensions[1]) {
            return true;
        }
        return false;
    }

    /**
     * True if either bound is below the current size; 1500x1000 against 1280x800 gives true.
     */
    private boolean isNeedScaling(int width, int height) {

        if (width < this.dimensions[0]) {
            return true;
        }
        if (height < this.dimensions[1]) {
            return true;
        }
        return false;
    }

    /**
     * @return bytes of image
     */
    public byte[] getImageBytes() {
        byte[] imageBytes = null;
        try (ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream()) {
            // ImageIO.write returns false and writes nothing when no writer exists for the format,
            // which leaves an empty array here.
            ImageIO.write(image, imageFormat, byteOutputStream);
            byteOutputStream.flush();
            imageBytes = byteOutputStream.toByteArray();
        } catch (IOException exc) {
            log.error(exc.getLocalizedMessage(), exc);
        }
        return imageBytes;
    }

    /**
     * Shrinks bi when it exceeds either bound, scaling both sides by the factor of the side that
     * overflows more, using bilinear filtering. For example, 2000x1000 into 1280x800 gives ww=-720
     * and hh=-200, so width is chosen, trans=0.64 and the result is 1280x640. An image that
     * already fits is returned as the same instance.
     */
    private BufferedImage processImage(int maxWidth, int maxHeight, BufferedImage bi) {
        double trans;
        double max = 0;
        int size = 0;

        int ww = maxWidth - bi.getWidth();
        int hh = maxHeight - bi.getHeight();

        if (ww < 0 || hh < 0) {
            if (ww < hh) {
                max = maxWidth;
                size = bi.getWidth();
            } else {
                max = maxHeight;
                size = bi.getHeight();
            }

            if ((size > 0) && (size > max)) {
                trans = 1.0 / (((double) size) / max);

                AffineTransform tr = new AffineTransform();
                tr.scale(trans, trans);

                AffineTransformOp op = new AffineTransformOp(tr, AffineTransformOp.TYPE_BILINEAR);

                int w = (int) (bi.getWidth() * trans);
                int h = (int) (bi.getHeight() * trans);

                BufferedImage bi2 = new BufferedImage(w, h, bi.getType());
                op.filter(bi, bi2);
                return bi2;
            }
        }

        return bi;
    }
}
