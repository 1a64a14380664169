/*
 * Decodes incoming replies into public fields: readPacket picks a branch by the low eight bits of
 * the message id, reads that reply's body from the NetMessage in a fixed order, and stores it with
 * its has-flag set to true. Several branches first look at the message kind byte to choose between
 * a list body and a single string. Nothing here sets a has-flag back to false, so a flag stays
 * true through later messages until other code resets it, and a newer reply with the same id
 * overwrites the earlier values.
 */
package unnamed;

public final class ClassInfo extends BasePacket {
    public boolean hasName;

    private byte nameKind;

    public String name;

    public boolean hasDescriptor;

    private byte descriptorKind;

    public String descriptor;

    public boolean hasEntries;

    public byte entryKind;

    public String entryValue;

    /**
     * Read from one signed byte, so the list holds at most 127 entries; the three entry arrays
     * below share this length and index.
     */
    public byte entryCount;

    public byte[] entryTypes;

    public String[] entryNames;

    public byte[] entryFlags;

    public String entryTail;

    public boolean hasSignature;

    public String signature;

    public boolean hasGroup;

    public byte groupKind;

    public String groupValue;

    public byte groupCount;

    public String[] groupNames;

    public byte[] groupFlags;

    public int[] groupIndices;

    public byte groupExtra;

    public String groupLabel;

    public int groupOffset;

    public boolean hasParams;

    public byte paramKind;

    public String paramHead;

    public byte paramCount;

    public String[] paramNames;

    public byte[] paramFlags;

    public byte[] paramExtras;

    public boolean hasBound;

    public String bound;

    public boolean hasTypeVars;

    public String typeVarName;

    public byte typeVarCount;

    public String[] typeVarNames;

    public byte[] typeVarFlags;

    public byte[] typeVarBounds;

    public boolean hasCompilation;

    public String compilationUnit;

    public boolean hasInnerClasses;

    public byte innerKind;

    public byte innerCount;

    public int[] innerIndices;

    public String innerName;

    public String[] innerNames;

    public boolean hasNotice;

    /**
     * Kept as an int but filled from the kind byte, so it ranges from -128 to 127.
     */
    public int ownerKind;

    public String ownerName;

    public int exceptionKind;

    public int exceptionCount;

    public int[] exceptionIndices;

    public String[] exceptionNames;

    public String exceptionName;

    public boolean hasExtra;

    public boolean hasError;

    public String moduleName;

    public boolean hasNest;

    public byte nestKind;

    public String nestHost;

    public boolean hasRecord;

    public String recordName;

    public boolean hasPermitted;

    public short permittedFlags;

    public String permittedName;

    public byte permittedCount;

    public String[] permittedNames;

    public byte[] permittedKinds;

    public short[] permittedStart;

    public short[] permittedEnd;

    public boolean hasAnnotation;

    public byte annotationKind;

    public String annotationName;

    public String enclosingName;

    public boolean hasEnclosing;

    public String memberAlias;

    public byte memberKind;

    public String memberHead;

    public boolean hasMembers;

    public byte memberCount;

    public String[] memberNames;

    public int[] memberIndices;

    public byte[] memberFlags;

    public byte[] memberKinds;

    public short[] memberStart;

    public short[] memberEnd;

    public short[] memberLimit;

    public byte fieldCount;

    public String[] fieldNames;

    public int[] fieldIndices;

    public byte[] fieldFlags;

    private byte[] fieldKinds;

    public short[] fieldStart;

    public short[] fieldEnd;

    public short[] fieldLimit;

    public byte methodCount;

    public String[] methodNames;

    public int[] methodIndices;

    public byte[] methodFlags;

    private byte[] methodKinds;

    public short[] methodStart;

    public short[] methodEnd;

    public short[] methodLimit;

    public boolean hasSourceName;

    public String sourceName;

    public boolean hasOrigin;

    public String originName;

    public boolean hasResult;

    public String sourceFile;

    public boolean hasReward;

    public byte debugKind;

    public String debugName;

    public String debugHead;

    public byte debugCount;

    public String debugFile;

    public boolean hasDebugFile;

    public String debugLine;

    /** Arena rewards (ArenaScreen): reply 7 to message 6 and reply 19 to message 5650, each a text. */
    public boolean pendingRewardA;

    public String rewardsA;

    public boolean pendingRewardB;

    public String rewardsB;

    public boolean hasDebugLine;

    public ClassInfo(int id) {
        super(22);
    }

    /**
     * The kind is read once up front and reused by later branches; an id that matches no case
     * reads nothing and leaves every field as it was. The id is masked with 255, so id 291 (0x123)
     * lands on case 35. Each branch must read exactly the bytes the sender wrote, in the same
     * order, because every read moves on through the message.
     */
    public final void readPacket(NetMessage msg) {
        byte kind = msg.getKind();

        switch (msg.getId() & 255) {
        case 35:
            nameKind = msg.getKind();
            name = msg.readString();
            hasName = true;
            break;

        case 37:
            descriptorKind = msg.getKind();
            descriptor = msg.readString();
            hasDescriptor = true;
            break;

        case 39:
            entryKind = msg.getKind();
            // Kind zero or below brings a list: a count, then a type byte, a name and a flag byte
            // per entry, then one trailing string. A positive kind brings a single string. For
            // example kind -1 still reads the list, while kind 2 stores just entryValue.
            if (entryKind <= 0) {
                entryCount = msg.readByte();
                // A count byte above 127 reads as negative, and allocating with it throws
                // NegativeArraySizeException before any entry is read.
                entryTypes = new byte[entryCount];
                entryNames = new String[entryCount];
                entryFlags = new byte[entryCount];

                for (int i = 0; i < entryCount; ++i) {
                    entryTypes[i] = msg.readByte();
                    entryNames[i] = msg.readString();
                    entryFlags[i] = msg.readByte();
                }

                entryTail = msg.readString();
            } else {
                entryValue = msg.readString();
            }
            hasEntries = true;
            break;

        case 41:
            signature = msg.readString();
            hasSignature = true;
            break;

        case 49:
            groupKind = msg.getKind();
            // Unlike case 39, only kind exactly 0 reads the list here; any other kind, negative
            // included, reads one string into groupValue.
            if (groupKind == 0) {
                groupCount = msg.readByte();
                groupNames = new String[groupCount];
                groupFlags = new byte[groupCount];
                groupIndices = new int[groupCount];

                for (int i = 0; i < groupCount; ++i) {
                    groupNames[i] = msg.readString();
                    groupFlags[i] = msg.readByte();
                    groupIndices[i] = msg.readInt();
                }

                // A positive extra byte means a label string and an int offset follow. Zero or
                // negative means the body ends after the list, and groupLabel and groupOffset keep
                // whatever an earlier reply left.
                groupExtra = msg.readByte();
                if (groupExtra > 0) {
                    groupLabel = msg.readString();
                    groupOffset = msg.readInt();
                }
                hasGroup = true;
            } else {
                groupValue = msg.readString();
            }
            hasGroup = true;
            break;

        case 51:
            // This reply has no kind branch: the head string, the count, then a name, a flag and
            // an extra byte per parameter are always read.
            paramKind = msg.getKind();
            paramHead = msg.readString();
            paramCount = msg.readByte();

            paramNames = new String[paramCount];
            paramFlags = new byte[paramCount];
            paramExtras = new byte[paramCount];

            for (int i = 0; i < paramCount; ++i) {
                paramNames[i] = msg.readString();
                paramFlags[i] = msg.readByte();
                paramExtras[i] = msg.readByte();
            }
            hasParams = true;
            break;

        case 53:
            bound = msg.readString();
            hasBound = true;
            break;

        case 55:
            typeVarName = msg.readString();
            typeVarCount = msg.readByte();

            typeVarNames = new String[typeVarCount];
            typeVarFlags = new byte[typeVarCount];
            typeVarBounds = new byte[typeVarCount];

            for (int i = 0; i < typeVarCount; ++i) {
                typeVarNames[i] = msg.readString();
                typeVarFlags[i] = msg.readByte();
                typeVarBounds[i] = msg.readByte();
            }
            hasTypeVars = true;
            break;

        case 83:
            compilationUnit = msg.readString();
            hasCompilation = true;
            break;

        case 57:
            // The kind gives three outcomes: 0 reads a list of int index and name pairs, a
            // positive kind reads one name, and a negative kind reads nothing yet still sets
            // hasInnerClasses.
            innerKind = kind;
            if (innerKind == 0) {
                innerCount = msg.readByte();
                innerIndices = new int[innerCount];
                innerNames = new String[innerCount];

                for (int i = 0; i < innerCount; ++i) {
                    innerIndices[i] = msg.readInt();
                    innerNames[i] = msg.readString();
                }
            } else if (innerKind > 0) {
                innerName = msg.readString();
            }
            hasInnerClasses = true;
            break;

        case 65:
            // Only a positive kind carries a name; with kind 0 or below ownerName keeps its
            // previous value and hasNotice is still set.
            ownerKind = kind;
            if (ownerKind > 0) {
                ownerName = msg.readString();
            }
            hasNotice = true;
            break;

        case 67:
            exceptionKind = kind;
            // Same three-way split as case 57: 0 gives an index and name list, a positive kind
            // gives one name, a negative kind gives no body.
            if (exceptionKind == 0) {
                exceptionCount = msg.readByte();
                exceptionIndices = new int[exceptionCount];
                exceptionNames = new String[exceptionCount];

                for (int i = 0; i < exceptionCount; ++i) {
                    exceptionIndices[i] = msg.readInt();
                    exceptionNames[i] = msg.readString();
                }
            } else if (exceptionKind > 0) {
                exceptionName = msg.readString();
            }
            hasExtra = true;
            break;

        case 69:
            moduleName = msg.readString();
            hasError = true;
            break;

        case 71:
            // Here the kind comes from the body, as a byte read before the host string, not from
            // the message header.
            nestKind = msg.readByte();
            nestHost = msg.readString();
            hasNest = true;
            break;

        case 73:
            recordName = msg.readString();
            hasRecord = true;
            break;

        case 81:
            // Body order is a short of flags, a name, a count, then per entry a name, a kind byte
            // and two shorts for start and end. The arrays are allocated in a different order than
            // they are filled, which is harmless since all four share the count.
            permittedFlags = msg.readShort();
            permittedName = msg.readString();
            permittedCount = msg.readByte();

            permittedKinds = new byte[permittedCount];
            permittedNames = new String[permittedCount];
            permittedStart = new short[permittedCount];
            permittedEnd = new short[permittedCount];

            for (int i = 0; i < permittedCount; ++i) {
                permittedNames[i] = msg.readString();
                permittedKinds[i] = msg.readByte();
                permittedStart[i] = msg.readShort();
                permittedEnd[i] = msg.readShort();
            }
            hasPermitted = true;
            break;

        case 85:
            // As in case 65, a name follows only when the kind is positive.
            annotationKind = kind;
            if (annotationKind > 0) {
                annotationName = msg.readString();
            }
            hasAnnotation = true;
            break;

        case 25:
            enclosingName = msg.readString();
            hasEnclosing = true;
            break;

        case 23:
            memberKind = kind;
            // Kind 4 carries only an alias string. Every other kind, negative included, carries a
            // head string and three tables read back to back, members, then fields, then methods,
            // each with its own count byte and each row as an int index, a name, flag and kind
            // bytes and three shorts. For example with 2 members, 0 fields and 1 method the reads
            // run: count 2, two rows, count 0, count 1, one row.
            if (memberKind != 4) {
                memberHead = msg.readString();
                memberCount = msg.readByte();

                memberNames = new String[memberCount];
                memberIndices = new int[memberCount];
                memberFlags = new byte[memberCount];
                memberKinds = new byte[memberCount];
                memberStart = new short[memberCount];
                memberEnd = new short[memberCount];
                memberLimit = new short[memberCount];

                // A byte counter is enough here because the count byte is at most 127.
                for (byte i = 0; i < memberCount; ++i) {
                    memberIndices[i] = msg.readInt();
                    memberNames[i] = msg.readString();
                    memberFlags[i] = msg.readByte();
                    memberKinds[i] = msg.readByte();
                    memberStart[i] = msg.readShort();
                    memberEnd[i] = msg.readShort();
                    memberLimit[i] = msg.readShort();
                }

                // The field count sits right after the last member row, so the member loop must
                // consume every row in full for this read to line up.
                fieldCount = msg.readByte();
                fieldNames = new String[fieldCount];
                fieldIndices = new int[fieldCount];
                fieldFlags = new byte[fieldCount];
                fieldKinds = new byte[fieldCount];
                fieldStart = new short[fieldCount];
                fieldEnd = new short[fieldCount];
                fieldLimit = new short[fieldCount];

                for (byte i = 0; i < fieldCount; ++i) {
                    fieldIndices[i] = msg.readInt();
                    fieldNames[i] = msg.readString();
                    fieldFlags[i] = msg.readByte();
                    fieldKinds[i] = msg.readByte();
                    fieldStart[i] = msg.readShort();
                    fieldEnd[i] = msg.readShort();
                    fieldLimit[i] = msg.readShort();
                }

                methodCount = msg.readByte();
                methodNames = new String[methodCount];
                methodIndices = new int[methodCount];
                methodFlags = new byte[methodCount];
                methodKinds = new byte[methodCount];
                methodStart = new short[methodCount];
                methodEnd = new short[methodCount];
                methodLimit = new short[methodCount];

                for (byte i = 0; i < methodCount; ++i) {
                    methodIndices[i] = msg.readInt();
                    methodNames[i] = msg.readString();
                    methodFlags[i] = msg.readByte();
                    methodKinds[i] = msg.readByte();
                    methodStart[i] = msg.readShort();
                    methodEnd[i] = msg.readShort();
                    methodLimit[i] = msg.readShort();
                }
            } else {
                memberAlias = msg.readString();
            }
            hasMembers = true;
            break;

        case 21:
            sourceName = msg.readString();
            hasSourceName = true;
            break;

        case 19:
            // Reply 19 and reply 7 each fill their own text and flag, so the two reward texts can
            // arrive in either order without overwriting each other.
            rewardsB = msg.readString();
            pendingRewardB = true;
            break;

        case 1:
            sourceFile = msg.readString();
            hasResult = true;
            break;

        case 3:
            // Kind 0 reads a head string and a count byte with no rows after them, a positive kind
            // reads one name, and a negative kind reads nothing; hasReward is set in all three
            // cases.
            debugKind = kind;
            if (kind == 0) {
                debugHead = msg.readString();
                debugCount = msg.readByte();
            } else if (kind > 0) {
                debugName = msg.readString();
            }
            hasReward = true;
            break;

        case 7:
            rewardsA = msg.readString();
            pendingRewardA = true;
            break;

        case 9:
            debugLine = msg.readString();
            hasDebugLine = true;
            break;
        }
    }
}
