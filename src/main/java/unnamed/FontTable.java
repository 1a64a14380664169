/*
 * Holds one record of metrics, paired values and counters. The constructor is private, so only two
 * static factories build it. readFromStream fills it from an ItemTemplate and supplies fixed
 * defaults for what the template lacks. parseTable reads every field in a fixed order from a
 * NetMessage and can also publish the result in the static primaryTable or secondaryTable slot.
 * After that, the record changes only through its setters, and getCountByMode lets callers pick
 * from the A/B int pairs by a mode number. Accessor names often differ from the field they touch
 * (getPairs returns advanceArray), so follow the field, not the name.
 */
package unnamed;

public final class FontTable {

    /**
     * Filled by parseTable when the type is 0 or 3. Each new parse of that type replaces the
     * earlier table, and readFromStream never writes these slots.
     */
    public static FontTable primaryTable, secondaryTable;

    /**
     * Scalar header values. parseTable reads all of them, while readFromStream leaves flagsA,
     * flagsB, descent and lineGap at 0.
     */
    private int tableId;
    private int version;
    private short flagsA;
    private int checksum;
    private short flagsB;
    private short ascent;
    private short descent;
    private short lineGap;

    /**
     * Each array has two slots. Slot 0 comes from the source in both factories and has a setter.
     * Slot 1 is read from the stream by parseTable, or set to 95 by readFromStream, and has no
     * dedicated setter.
     */
    private short[] xMinArray = new short[2];
    private short[] yMinArray = new short[2];
    private short[] xMaxArray = new short[2];
    private short[] yMaxArray = new short[2];
    private short[] advanceArray = new short[2];
    private short[] leftBearingArray = new short[2];

    /**
     * parseTable reads minTop and minBottom and copies them into maxTop and maxBottom. Later calls
     * to setMinTop or setMinBottom change only the min value, so the max fields keep the parsed
     * value. readFromStream sets none of these six, so they stay 0.
     */
    private short minLeft, minRight, minTop, minBottom, maxTop, maxBottom;
    /**
     * boundsYCopy takes boundsY's value when the table is built and is what getMinTop returns.
     * setBoundsY does not update it, so the two can drift apart.
     */
    private short boundsX, boundsY, boundsYCopy;
    private byte styleFlag;
    private short weight;
    private byte hintCount;

    private byte indexA, indexB, indexC;
    private byte indexD, indexE;

    /**
     * These ints form A/B pairs that getCountByMode chooses between. readFromStream starts both
     * halves of each pair from one template getter, while parseTable reads each half separately.
     */
    private int offsetA, offsetB, sizeA, sizeB, countA, countB;
    private int rangeA, rangeB, limitA, limitB, extentA, extentB;
    private int sizeTotal, sizeAlt;
    private short pairCount;
    private short tagB, tagC, tagD, tagE, tagF;
    private short tagA;

    private short metricA, metricB, metricC, metricD, metricE;
    private short metricF, metricG, metricH, metricI;
    private byte flagA, flagB, flagC, flagD;
    private byte flagE, flagF;

    /**
     * pairTotal and altTotal are signed byte counts that size the arrays after them. A count of 0
     * gives empty arrays, and a negative count makes the allocation throw
     * NegativeArraySizeException. readFromStream leaves all four arrays null.
     */
    private byte pairTotal;
    private short[] pairFirst, pairSecond;

    private byte altTotal;
    private short[] altFirst, altSecond;

    /**
     * readFromStream sets both to 3000, while parseTable reads them from the stream. Note that
     * setRangeA writes scaleB.
     */
    private int scaleA, scaleB;

    /**
     * These four holders sit behind getHp, getMaxHp, getMp and getMaxMp, in that order (A, B, C,
     * D). The accessors pass ints straight through getTotal and setTotal.
     */
    private SplitValue histogramA = new SplitValue(0);
    private SplitValue histogramB = new SplitValue(0);
    /**
     * Base max HP. It is set only by readFromStream and setBaseMaxHp, so a parsed table keeps 0
     * here.
     */
    private int countC;
    private SplitValue histogramC = new SplitValue(0);
    private SplitValue histogramD = new SplitValue(0);

    public int codeCount;
    /** Stats kind; SecondaryTopUp puts it back to 0 after a top-up. */
    public byte kind;
    /**
     * Base max MP, read by getMarkerA. It is set only by readFromStream and setBaseMaxMp, so a
     * parsed table keeps 0.
     */
    private int markerA;
    /**
     * modeA records which factory built the table: 1 from readFromStream, 0 from parseTable. modeB
     * and modeC come only from the template, so a parsed table leaves them at 0.
     */
    private byte modeA, modeB, modeC;

    /**
     * levelA starts at 2 and levelC at 4. parseTable never reads levelA, so a parsed table ends
     * with levelA and levelB at 2 and levelC and levelD at 4. readFromStream copies template
     * values into both members of each pair.
     */
    private byte levelA = 2, levelB, levelC = 4, levelD;

    private short extraValue;

    public final short getExtraValue() {
        return extraValue;
    }

    /**
     * Builds a table from a template without reading any stream. Several template getters feed two
     * fields each, so both halves of the offset, size, count, range, limit and extent pairs start
     * equal. Fields the template lacks keep their declared defaults.
     */
    public static FontTable readFromStream(ItemTemplate template) {
        FontTable table = new FontTable();
        table.tableId = template.getAttrAc();
        table.version = template.getSortOrder();
        table.checksum = template.getKind();
        table.ascent = template.getCategory();

        table.xMinArray[0] = template.getAttrW();
        table.yMinArray[0] = template.getAttrX();
        table.xMaxArray[0] = template.getAttrY();
        table.yMaxArray[0] = template.getAttrZ();
        table.advanceArray[0] = template.getAttrA();
        table.leftBearingArray[0] = template.getAttrB();
        // The second slots are not in the template and default to 95.
        table.yMinArray[1] = 95;
        table.xMinArray[1] = 95;
        table.xMaxArray[1] = 95;
        table.yMaxArray[1] = 95;
        table.advanceArray[1] = 95;
        table.leftBearingArray[1] = 95;

        table.boundsX = template.getFlagF();
        table.boundsY = template.getFlagE();
        // This must run after boundsY is assigned; copying earlier would capture 0.
        table.boundsYCopy = table.boundsY;
        table.weight = template.getAttrD();
        table.styleFlag = template.getAttrC();
        table.hintCount = template.getFlagE2();
        table.indexA = template.getFlagF2();
        table.indexB = template.getFlagG2();
        table.indexC = template.getFlagH();
        table.offsetA = template.getStatI();
        table.offsetB = template.getStatI();
        table.sizeA = template.getStatJ();
        table.sizeB = template.getStatJ();
        table.countA = template.getStatK();
        table.countB = template.getStatK();
        table.rangeA = template.getRangeQ();
        table.rangeB = template.getRangeQ();
        table.limitA = template.getStatM();
        table.limitB = template.getStatM();
        table.extentA = template.getStatN();
        table.extentB = template.getStatN();

        table.metricB = template.getAttrO();
        table.metricC = template.getAttrP();
        table.metricD = template.getAttrQ();
        table.metricE = template.getAttrR();
        table.metricF = template.getAttrS();
        table.metricG = template.getAttrT();
        table.metricH = template.getAttrU();
        table.metricI = template.getAttrV();

        // getRangeR and getRangeS are each called several times; HP, max HP and the base max HP
        // (countC) all take the R value, while MP, max MP and the base max MP (markerA) take S.
        table.setHp(template.getRangeR());
        table.setMp(template.getRangeS());
        table.setMaxHp(template.getRangeR());
        table.countC = template.getRangeR();
        table.setMaxMp(template.getRangeS());
        table.markerA = template.getRangeS();
        table.modeA = (byte) 1;
        table.modeB = template.getFlagC();
        table.modeC = template.getType();

        table.scaleA = 3000;
        table.scaleB = 3000;
        table.levelC = template.getFlagAf();
        // Each copy runs after its partner is assigned, so levelD equals levelC and levelB equals
        // levelA at the start.
        table.levelD = table.levelC;
        table.levelA = template.getFlagFx();
        table.levelB = table.levelA;
        return table;
    }

    /**
     * Reads one table in a fixed field order. Every read advances the stream, including those
     * whose value is thrown away, so adding, removing or reordering a read shifts every later
     * field. fontId is stored as the table id rather than read, and fontType only decides whether
     * the result is also published to a static slot.
     */
    public static FontTable parseTable(NetMessage packet, int fontId, byte fontType) {
        FontTable table = new FontTable();
        table.tableId = fontId;
        table.version = packet.readInt();

        table.flagsA = packet.readShort();
        table.checksum = packet.readInt();
        table.flagsB = packet.readShort();
        // ascent, boundsX, boundsY and hintCount take one-byte reads widened into wider fields, so
        // their values stay within the signed byte range -128 to 127.
        table.ascent = packet.readByte();
        table.descent = packet.readShort();
        table.lineGap = packet.readShort();

        table.xMinArray[0] = packet.readShort();
        table.yMinArray[0] = packet.readShort();
        table.xMaxArray[0] = packet.readShort();
        table.yMaxArray[0] = packet.readShort();
        table.advanceArray[0] = packet.readShort();
        table.leftBearingArray[0] = packet.readShort();

        // The second slots come from the stream here, whereas readFromStream fixes them at 95.
        table.xMinArray[1] = packet.readShort();
        table.yMinArray[1] = packet.readShort();
        table.xMaxArray[1] = packet.readShort();
        table.yMaxArray[1] = packet.readShort();
        table.advanceArray[1] = packet.readShort();
        table.leftBearingArray[1] = packet.readShort();

        table.minLeft = packet.readShort();
        table.minRight = packet.readShort();
        table.minTop = packet.readShort();
        table.minBottom = packet.readShort();
        // The max values are copied once at parse time; the stream carries no separate max values.
        table.maxTop = table.minTop;
        table.maxBottom = table.minBottom;

        table.boundsX = packet.readByte();
        table.boundsY = packet.readByte();
        table.boundsYCopy = table.boundsY;
        table.styleFlag = packet.readByte();
        table.weight = packet.readShort();
        table.hintCount = packet.readByte();
        // A positive hint count creates and loads a ProgressTrack keyed "6" and a TextLabel named
        // "6" followed by the first entry of AssetTypes.EXTENSIONS. Neither object is given the
        // packet. A count of 0 or less skips this step.
        if (table.hintCount > 0) {
            ProgressTrack progressTrack = new ProgressTrack(true, (byte) 16, "6");
            TextLabel textLabel = new TextLabel(true, (byte) 17, new StringBuffer(String.valueOf(6)).append(AssetTypes.EXTENSIONS[0]).toString());
            progressTrack.load();
            textLabel.load();
        }

        table.indexA = packet.readByte();
        table.indexB = packet.readByte();
        table.indexC = packet.readByte();
        table.indexD = packet.readByte();
        table.indexE = packet.readByte();

        table.offsetA = packet.readInt();
        table.offsetB = packet.readInt();
        table.tagB = packet.readShort();
        table.sizeA = packet.readInt();
        table.sizeB = packet.readInt();
        table.tagC = packet.readShort();
        table.countA = packet.readInt();
        table.countB = packet.readInt();
        table.tagD = packet.readShort();
        table.rangeA = packet.readInt();
        table.rangeB = packet.readInt();
        table.tagE = packet.readShort();
        // This check runs only after both range ints and tagE are read. A positive sizeA triggers
        // the same loading step keyed by 8.
        if (table.sizeA > 0) {
            ProgressTrack progressTrack = new ProgressTrack(true, (byte) 16, "8");
            TextLabel textLabel = new TextLabel(true, (byte) 17, new StringBuffer(String.valueOf(8)).append(AssetTypes.EXTENSIONS[0]).toString());
            progressTrack.load();
            textLabel.load();
        }
        // A positive rangeA triggers the loading step keyed by 7. Both checks can fire for the
        // same table.
        if (table.rangeA > 0) {
            ProgressTrack progressTrack = new ProgressTrack(true, (byte) 16, "7");
            TextLabel textLabel = new TextLabel(true, (byte) 17, new StringBuffer(String.valueOf(7)).append(AssetTypes.EXTENSIONS[0]).toString());
            progressTrack.load();
            textLabel.load();
        }

        table.limitA = packet.readInt();
        table.limitB = packet.readInt();
        table.extentA = packet.readInt();
        table.extentB = packet.readInt();
        table.tagA = packet.readShort();

        table.sizeTotal = packet.readInt();
        table.sizeAlt = packet.readInt();

        // pairCount is stored but does not size the pair arrays; pairTotal does that further on.
        table.pairCount = packet.readShort();
        // Skipped fields.
        packet.readInt();
        packet.readInt();
        packet.readShort();
        table.tagF = packet.readShort();

        table.metricA = packet.readShort();
        table.metricB = packet.readShort();
        table.metricC = packet.readShort();
        table.metricD = packet.readShort();
        table.metricE = packet.readShort();
        table.metricF = packet.readShort();
        table.metricG = packet.readShort();
        table.metricH = packet.readShort();
        table.metricI = packet.readShort();
        // Skipped fields.
        packet.readShort();
        packet.readShort();
        packet.readShort();
        packet.readShort();
        packet.readByte();

        table.flagA = packet.readByte();
        table.flagB = packet.readByte();
        table.flagC = packet.readByte();
        table.flagD = packet.readByte();
        table.flagE = packet.readByte();
        table.flagF = packet.readByte();

        // Pairs are interleaved as first0, second0, first1, second1 and so on. For example,
        // pairTotal 2 consumes four shorts, filling pairFirst[0], pairSecond[0], pairFirst[1],
        // pairSecond[1].
        table.pairTotal = packet.readByte();
        table.pairFirst = new short[table.pairTotal];
        table.pairSecond = new short[table.pairTotal];
        for (int i = 0; i < table.pairTotal; i++) {
            table.pairFirst[i] = packet.readShort();
            table.pairSecond[i] = packet.readShort();
        }

        // The alt list follows directly after the last pair and uses the same interleaved layout.
        table.altTotal = packet.readByte();
        table.altFirst = new short[table.altTotal];
        table.altSecond = new short[table.altTotal];
        for (int i = 0; i < table.altTotal; i++) {
            table.altFirst[i] = packet.readShort();
            table.altSecond[i] = packet.readShort();
        }

        table.scaleA = packet.readInt();
        table.scaleB = packet.readInt();
        table.extraValue = packet.readShort();

        // levelA is never read here, so levelB copies its starting value of 2.
        table.levelC = 4;
        table.levelD = table.levelC;
        table.levelB = table.levelA;
        table.modeA = 0;
        // Types 0 and 3 also become the shared primary and secondary tables.
        if (fontType == 0) {
            primaryTable = table;
        } else if (fontType == 3) {
            secondaryTable = table;
        }
        return table;
    }

    /**
     * Passes type -1, which matches neither 0 nor 3, so the static primary and secondary tables
     * keep their current values.
     */
    public static FontTable parseTableNoSelect(NetMessage packet, int fontId) {
        return parseTable(packet, fontId, (byte) -1);
    }

    /**
     * Private, so instances come only from readFromStream and parseTable.
     */
    private FontTable() {
    }

    public final int getGroupHeight() {
        return checksum;
    }

    public final int getRowCount() {
        return version;
    }

    public final short getScaleOne() {
        return ascent;
    }

    public final short getScaleTwo() {
        return lineGap;
    }

    /**
     * Returns advanceArray itself rather than a copy, so writes into it change this table.
     * getPairFirst reads its slot 0.
     */
    public final short[] getPairs() {
        return advanceArray;
    }

    public final short getPairFirst() {
        return advanceArray[0];
    }

    /**
     * Returns xMinArray by reference, while getAltSecond returns yMinArray. Neither getter touches
     * the altFirst or altSecond arrays.
     */
    public final short[] getAltFirst() {
        return xMinArray;
    }

    public final short[] getAltSecond() {
        return yMinArray;
    }

    /**
     * Returns xMaxArray. getFlagArrayTwo returns leftBearingArray and getMetricArray returns
     * yMaxArray; all three hand out the array by reference.
     */
    public final short[] getFlagArrayOne() {
        return xMaxArray;
    }

    public final short[] getFlagArrayTwo() {
        return leftBearingArray;
    }

    public final short getFlagFirst() {
        return leftBearingArray[0];
    }

    public final short[] getMetricArray() {
        return yMaxArray;
    }

    public final short getMetricSingle() {
        return descent;
    }

    /**
     * getAttackValue returns boundsX and getSkillAttackValue returns the live boundsY. getMinTop
     * instead returns the boundsY copy taken at build time.
     */
    public final short getAttackValue() {
        return boundsX;
    }

    public final short getSkillAttackValue() {
        return boundsY;
    }

    /**
     * Getter and field names cross here: getRangeA reads sizeB and getSizeX reads sizeA. The same
     * crossing runs through the limit, offset, count, extent and range accessors below. Pair each
     * getter with a setter by the field both touch, not by name.
     */
    public final int getRangeA() {
        return sizeB;
    }

    public final void setSizeB(int a) {
        sizeB = a;
    }

    public final int getSizeX() {
        return sizeA;
    }

    public final void setSizeA(int a) {
        sizeA = a;
    }

    public final int getCountA() {
        return limitB;
    }

    public final void setLimitB(int a) {
        limitB = a;
    }

    public final int getLimitAValue() {
        return limitA;
    }

    public final void setLimitA(int a) {
        limitA = a;
    }

    public final int getSizeA() {
        return offsetB;
    }

    public final void setOffsetB(int a) {
        offsetB = a;
    }

    public final int getOffsetA() {
        return offsetA;
    }

    public final void setOffsetA(int a) {
        offsetA = a;
    }

    public final int getCountB() {
        return countB;
    }

    public final void setCountB(int a) {
        countB = a;
    }

    public final int getCountC() {
        return countA;
    }

    public final void setCountOne(int a) {
        countA = a;
    }

    public final int getLimitA() {
        return extentB;
    }

    public final void setExtentB(int a) {
        extentB = a;
    }

    public final int getLimitB() {
        return extentA;
    }

    public final void setExtentA(int a) {
        extentA = a;
    }

    public final int getExtentA() {
        return rangeB;
    }

    public final void setRangeB(int a) {
        rangeB = a;
    }

    public final int getStyleFlag() {
        return rangeA;
    }

    public final void setRangeOne(int a) {
        rangeA = a;
    }

    /**
     * These accessors pass the int straight through SplitValue's getTotal and setTotal.
     */
    public final int getHp() {
        return histogramA.getTotal();
    }

    public final void setHp(int a) {
        histogramA.setTotal(a);
    }

    public final int getMp() {
        return histogramC.getTotal();
    }

    public final void setMp(int a) {
        histogramC.setTotal(a);
    }

    public final int getMaxHp() {
        return histogramB.getTotal();
    }

    public final void setMaxHp(int a) {
        histogramB.setTotal(a);
    }

    public final int getMaxMp() {
        return histogramD.getTotal();
    }

    public final void setMaxMp(int a) {
        histogramD.setTotal(a);
    }

    /**
     * getModeA reads indexC, but setModeA writes indexD, which getModeB reads. getModeC reads
     * indexE, which setIndexE writes.
     */
    public final byte getModeA() {
        return indexC;
    }

    public final int getTableId() {
        return tableId;
    }

    public final short getWeight() {
        return weight;
    }

    /**
     * getLevelA reads hintCount, the byte that triggers the first extra loading step in
     * parseTable.
     */
    public final byte getLevelA() {
        return hintCount;
    }

    /**
     * Returns tagF, the short read right after the first group of skipped fields.
     */
    public final short getMetricB() {
        return tagF;
    }

    /**
     * getFlagC returns flagA and getFlagA returns flagC, while setFlagA and setFlagC each write
     * the field of their own name. For example, setFlagA(5) is read back by getFlagC. getFlagB and
     * getFlagD match their fields.
     */
    public final byte getFlagC() {
        return flagA;
    }

    public final byte getFlagB() {
        return flagB;
    }

    public final byte getFlagA() {
        return flagC;
    }

    public final byte getFlagD() {
        return flagD;
    }

    /**
     * getIndexB reads indexA, getIndexC reads indexB, and getIndexA reads styleFlag.
     */
    public final byte getIndexB() {
        return indexA;
    }

    public final byte getIndexC() {
        return indexB;
    }

    public final short getMetricA() {
        return metricA;
    }

    public final byte getModeB() {
        return indexD;
    }

    public final byte getModeC() {
        return indexE;
    }

    public final byte getIndexA() {
        return styleFlag;
    }

    /**
     * From getMetricD to getMetricK, each returns the field two letters earlier, metricB through
     * metricI. setMetricB to setMetricG write their own fields, so a value given to setMetricB is
     * read back by getMetricD.
     */
    public final short getMetricD() {
        return metricB;
    }

    public final short getMetricE() {
        return metricC;
    }

    public final short getMetricF() {
        return metricD;
    }

    public final short getMetricG() {
        return metricE;
    }

    public final short getMetricH() {
        return metricF;
    }

    public final short getMetricI() {
        return metricG;
    }

    public final short getMetricJ() {
        return metricH;
    }

    public final short getMetricK() {
        return metricI;
    }

    public final short getMinLeft() {
        return minLeft;
    }

    public final short getMinRight() {
        return minRight;
    }

    public final void setModeA(byte a) {
        indexD = a;
    }

    /**
     * The value set here is read back by getScaleOne. lineGap, which getScaleTwo returns, has no
     * setter.
     */
    public final void setAscent(short a) {
        ascent = a;
    }

    public final void setWeight(short a) {
        weight = a;
    }

    public final void setIndexE(byte a) {
        indexE = a;
    }

    public final void setStyleFlag(byte a) {
        styleFlag = a;
    }

    public final void setBoundsY(short a) {
        boundsY = a;
    }

    public final void setFlagB(byte a) {
        flagB = a;
    }

    public final void setBoundsX(short a) {
        boundsX = a;
    }

    public final void setHintCount(byte a) {
        hintCount = a;
    }

    public final void setMetricC(short a) {
        metricC = a;
    }

    public final void setMetricF(short a) {
        metricF = a;
    }

    public final void setMetricB(short a) {
        metricB = a;
    }

    public final void setMetricD(short a) {
        metricD = a;
    }

    public final void setMetricG(short a) {
        metricG = a;
    }

    public final void setMetricE(short a) {
        metricE = a;
    }

    /**
     * These setters change only slot 0 of each two-slot array. Slot 1 can change only through an
     * array returned by a getter.
     */
    public final void setAdvanceFirst(short a) {
        advanceArray[0] = a;
    }

    public final void setXMinFirst(short a) {
        xMinArray[0] = a;
    }

    public final void setYMinFirst(short a) {
        yMinArray[0] = a;
    }

    public final void setXMaxFirst(short a) {
        xMaxArray[0] = a;
    }

    public final void setLeftBearingFirst(short a) {
        leftBearingArray[0] = a;
    }

    public final void setYMaxFirst(short a) {
        yMaxArray[0] = a;
    }

    public final void setFlagD(byte a) {
        flagD = a;
    }

    public final void setFlagC(byte a) {
        flagC = a;
    }

    public final void setFlagA(byte a) {
        flagA = a;
    }

    public final int getSizeAlt() {
        return sizeAlt;
    }

    public final int getSizeTotal() {
        return sizeTotal;
    }

    /**
     * Returns 1 for a template-built table and 0 for a parsed one.
     */
    public final byte getModeOne() {
        return modeA;
    }

    public final byte getModeTwo() {
        return modeB;
    }

    public final byte getModeThree() {
        return modeC;
    }

    /**
     * Returns flagsB, the value that setFlagsB writes.
     */
    public final short getHeaderValue() {
        return flagsB;
    }

    public final void setFlagsB(short a) {
        flagsB = a;
    }

    public final short getFlagsA() {
        return flagsA;
    }

    public final void setFlagsA(short a) {
        flagsA = a;
    }

    public final short getTagC() {
        return tagC;
    }

    public final int getScaleA() {
        return scaleA;
    }

    public final void setScaleA(int a) {
        scaleA = a;
    }

    public final short getTagB() {
        return tagB;
    }

    public final short getTagD() {
        return tagD;
    }

    public final void setTagD(short a) {
        tagD = a;
    }

    public final short getTagA() {
        return tagA;
    }

    public final void setTagA(short a) {
        tagA = a;
    }

    public final short getTagE() {
        return tagE;
    }

    public final int getScaleB() {
        return scaleB;
    }

    /**
     * Despite its name, this writes scaleB, which getScaleB reads back. rangeA is set by
     * setRangeOne.
     */
    public final void setRangeA(int a) {
        scaleB = a;
    }

    public final byte getFrameDelay() {
        return levelA;
    }

    /**
     * A 0 argument is stored as 1, so this setter never leaves levelA at 0. For example,
     * setLevelA(0) followed by getFrameDelay gives 1. Negative values are kept as given, and
     * levelB is not updated.
     */
    public final void setLevelA(byte a) {
        levelA = a == 0 ? 1 : a;
    }

    public final byte getLevelC() {
        return levelC;
    }

    public final void setLevelC(byte a) {
        levelC = a;
    }

    public final int getMarkerA() {
        return markerA;
    }

    public final void setBaseMaxMp(int a) {
        markerA = a;
    }

    public final int getBaseMaxHp() {
        return countC;
    }

    public final void setBaseMaxHp(int a) {
        countC = a;
    }

    /**
     * Returns boundsYCopy, the build-time copy of boundsY. The minTop field itself is returned by
     * getMinTopCopy.
     */
    public final short getMinTop() {
        return boundsYCopy;
    }

    /**
     * getLevelD returns levelB and getLevelE returns levelD. These are the copies made at build
     * time, and setLevelA and setLevelC leave them unchanged.
     */
    public final byte getLevelD() {
        return levelB;
    }

    public final byte getLevelE() {
        return levelD;
    }

    /**
     * Returns flagF, while getFlagF returns flagE, the field that setFlagE writes.
     */
    public final byte getFlagE() {
        return flagF;
    }

    public final short getMinBottom() {
        return minBottom;
    }

    public final void setMinBottom(short a) {
        minBottom = a;
    }

    public final short getMinTopCopy() {
        return minTop;
    }

    public final void setMinTop(short a) {
        minTop = a;
    }

    /**
     * maxBottom and maxTop have no setters. They keep the value copied at parse time, or 0 for a
     * template-built table.
     */
    public final short getMaxBottom() {
        return maxBottom;
    }

    public final short getMaxTop() {
        return maxTop;
    }

    /**
     * Reads the same field as getSizeTotal, just as getSizeC reads the same field as getSizeAlt.
     */
    public final int getSizeB() {
        return sizeTotal;
    }

    public final int getSizeC() {
        return sizeAlt;
    }

    /**
     * getSizeD and getTagF both return pairCount; this one widens it to int.
     */
    public final int getSizeD() {
        return pairCount;
    }

    public final void setPairCount(short a) {
        pairCount = a;
    }

    public final short getTagF() {
        return pairCount;
    }

    public final byte getFlagF() {
        return flagE;
    }

    public final void setFlagE(byte a) {
        flagE = a;
    }

    /**
     * Picks from the A/B int pairs by mode: 0 for offset, 1 for size, 2 for count, 3 for range and
     * 5 for extent. bl2 false returns the A half and true the B half, so mode 2 with bl2 true
     * returns countB. Mode 4 and any other value fall through to 0, which means limitA and limitB
     * are never returned here.
     */
    public final int getCountByMode(byte mode, boolean bl2) {
        switch (mode) {
            case 0: {
                return !bl2 ? offsetA : offsetB;
            }
            case 1: {
                return !bl2 ? sizeA : sizeB;
            }
            case 2: {
                return !bl2 ? countA : countB;
            }
            case 3: {
                return !bl2 ? rangeA : rangeB;
            }
            case 5: {
                return !bl2 ? extentA : extentB;
            }
            default: {
                break;
            }
        }
        return 0;
    }
}
