package me.dm7.barcodescanner.zxing;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int borderAlpha = 0x7f040058;
        public static final int borderColor = 0x7f040059;
        public static final int borderLength = 0x7f04005a;
        public static final int borderWidth = 0x7f04005b;
        public static final int cornerRadius = 0x7f0400e8;
        public static final int finderOffset = 0x7f040149;
        public static final int laserColor = 0x7f04019a;
        public static final int laserEnabled = 0x7f04019b;
        public static final int maskColor = 0x7f0401f7;
        public static final int roundedCorner = 0x7f04025a;
        public static final int shouldScaleToFill = 0x7f040270;
        public static final int squaredFinder = 0x7f040297;
    }

    public static final class color {
        private color() {}

        public static final int viewfinder_border = 0x7f0600e2;
        public static final int viewfinder_laser = 0x7f0600e3;
        public static final int viewfinder_mask = 0x7f0600e4;
    }

    public static final class integer {
        private integer() {}

        public static final int viewfinder_border_length = 0x7f0a0019;
        public static final int viewfinder_border_width = 0x7f0a001a;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] BarcodeScannerView = {
            0x7f040058, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f0400e8,
            0x7f040149, 0x7f04019a, 0x7f04019b, 0x7f0401f7, 0x7f04025a,
            0x7f040270, 0x7f040297
        };

        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
    }
}
