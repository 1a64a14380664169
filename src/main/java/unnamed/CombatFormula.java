/*
 * Integer combat helpers: a capped percentage roll that decides a win, percentage scaling of a
 * base value, and a summary of a stat array into a total and the index of its leading entry. All
 * methods are static and share no state, and computeStats builds on increaseByPercent and
 * boostByPercent.
 */
package unnamed;

public class CombatFormula {

    public byte type;
    public String name;
    public String[] lines;
    public String description;
    public String extraText1;
    public String extraText2;
    public String extraText3;

    public CombatFormula(byte b, String s, String[] loreLines, String info, String s1, String s2, String s3) {
        this.type = b;
        this.name = s;
        this.lines = loreLines;
        this.description = info;
        this.extraText1 = s1;
        this.extraText2 = s2;
        this.extraText3 = s3;
    }

    public CombatFormula() {
    }

    public static boolean rollChance(int nAtb, int nDef, int nAtpkLv, int nDefpmLv) {
        int nAttackPro;
        int nPkWin;
        int random = 0;
        // Either zero sum would divide by zero below, so the roll fails outright.
        if (nAtb + nDef == 0 || nAtpkLv + nDefpmLv == 0) {
            return false;
        }

        // Attack share is scaled to 175 and doubled, then weighted by level share: nAtb = nDef =
        // 10 with levels 5 and 5 gives 175*10/20 = 87, doubled to 174, then 174*5/10 = 87.
        nAttackPro = (175 * nAtb / (nAtb + nDef)) << 1;
        nPkWin = (random = nAttackPro * nAtpkLv / (nAtpkLv + nDefpmLv));

        if (nPkWin > 95) {
            nPkWin = 95;
        }
        if ((random = FontMetrics.randomInt(100)) < nPkWin) {
            return true;
        }

        return false;
    }

    public static int reduceByPercent(int base, int percent) {
        return base * (100 - percent) / 100;
    }

    public static int increaseByPercent(int base, int percent, int equipPercent) {
        // Both percents add on top of 100: base 200, percent 10 and equipPercent 5 give
        // 200*115/100 = 230.
        return base * ((equipPercent + 100) + percent) / 100;
    }

    public static int boostByPercent(int base, int percent) {
        return base * (percent + 100) / 100;
    }

    public static int percentDelta(int base, int percent) {
        return base * (percent + 100) / 100 - base;
    }

    /**
     * The value as a percentage of base: 5 of base 400 gives 20.
     */
    public static int scaleValue(int percent, int base) {
        return base * percent / 100;
    }

    public static int boostWithBase(int base, int percent, int baseValue) {
        int nBase = boostByPercent(base, percent);

        int total = nBase + baseValue;

        return total;
    }

    public static int[] computeStats(int[] current, int[] upgrade, Cooldown cd, int skillLv) {
        int[] nResult = new int[7];

        // skillLv goes in as equipPercent on top of upgrade[4]. The other slots pass 0 and keep
        // their values, and slots 5 and 6 stay 0.
        nResult[0] = increaseByPercent(current[4], upgrade[4], skillLv);
        nResult[1] = boostByPercent(current[5], 0);
        nResult[2] = boostByPercent(current[0], 0);
        nResult[3] = boostByPercent(current[1], 0);
        nResult[4] = boostByPercent(current[2], 0);
        nResult[5] = 0;

        int totalLv = 0;
        int index = 0;
        int maxValue = 0;

        for (int i = 0; i < nResult.length; ++i) {
            if (nResult[i] > maxValue) {
                maxValue = nResult[i];
                index = i;
            }
            // While index is still 0, any positive entry from slot 2 on takes over even if it is
            // smaller: {50, 0, 10, ...} moves index to 2. After that, only a larger entry moves
            // it.
            if (index == 0 && i > 1 && nResult[i] > 0) {
                maxValue = nResult[i];
                index = i;
            }
            totalLv += nResult[i];
        }

        int[] result = new int[2];

        result[0] = totalLv;
        result[1] = index;

        return result;
    }
}
