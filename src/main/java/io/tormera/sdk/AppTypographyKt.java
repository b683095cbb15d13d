package io.tormera.sdk;

import androidx.compose.material.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

public final class AppTypographyKt {
    public static final Typography appTypography = new Typography(
            null, new TextStyle(
                    0,
                    TextUnitKt.getSp(16),
                    FontWeight.Companion.getBold(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    null,
                    null,
                    TextUnitKt.getSp(24),
                    null,
                    196441,
                    null
            ),
            new TextStyle(
                    0,
                    TextUnitKt.getSp(16),
                    FontWeight.Companion.getBold(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    null,
                    null,
                    TextUnitKt.getSp(24),
                    null,
                    196441,
                    null
            ),
            null,
            null,
            null,
            null,
            null,
            null,
            new TextStyle(
                    0,
                    TextUnitKt.getSp(14),
                    FontWeight.Companion.getNormal(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.1d),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    null,
                    null,
                    TextUnitKt.getSp(24),
                    null,
                    196441,
                    null
            ),
            null,
            null,
            null,
            null,
            null,
            15865,
            null
    );
}
