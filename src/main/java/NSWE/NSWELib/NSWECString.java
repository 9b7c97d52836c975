package NSWE.NSWELib;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * NSWECString is a byte based string with a fixed size buffer.
 * Substrings are kept in a shared static table as position and length
 * into the string they refer to, so no new objects are created for them.
 */
public class NSWECString {
    /**
     * Instance constant used as the fixed buffer size by the default, byte-array and copy
     * constructors.
     */
    private final int c_nMaxArrayLength = 4096;
    private static final int c_nMaxNumberOfSubstrings = 10;
    private byte[] m_aArray; // The array where we save the string in its byte rep.
    private int m_nArrayLength = 0; // Length of data in the array
    private int m_nMaxArrayLength = 0; // Length of the array

    private static int NumberOfSubArrays = 0; // Number of current sub arrays
    /**
     * The substring table is static and shared by all instances; a slot index is only valid until
     * ResetSubString or ResetAllSubStrings frees it.
     */
    private static NSWECString[] m_aSubArrayReference = new NSWECString[c_nMaxNumberOfSubstrings]; // pReference to the object with the main array
    private static int[] m_aSubArrayPos = new int[c_nMaxNumberOfSubstrings]; // starting position of a sub array in the main array
    private static int[] m_aSubArrayLength = new int[c_nMaxNumberOfSubstrings]; // length of a sub array in the main array

    /**
     * Builds one char per byte, so only single-byte characters round-trip; byteAt returns -1 past
     * the referenced string's length.
     */
    public static String GetAsString(int in_nSubArray) {
        String ReturnString = "";
        for (int i = m_aSubArrayPos[in_nSubArray]; i < m_aSubArrayPos[in_nSubArray] + m_aSubArrayLength[in_nSubArray]; i++)
            ReturnString += (char) m_aSubArrayReference[in_nSubArray].byteAt(i);
        return ReturnString;
    }

    public NSWECString() {
        try {
            Init(c_nMaxArrayLength);
        } catch (NullPointerException e) {
            System.err.println("error while initializing NSWE.NSWELib.NSWECString" + e.toString());
        }
    }

    public NSWECString(int in_nLength) {
        try {
            Init(in_nLength);
        } catch (NullPointerException e) {
            System.err.println("error while initializing NSWE.NSWELib.NSWECString" + e.toString());
        }
    }

    public NSWECString(byte[] in_ByteArray) {
        try {
            m_nArrayLength = in_ByteArray.length;
            // The buffer is 4096 bytes, or as long as a longer input.
            m_aArray = new byte[Math.max(c_nMaxArrayLength, m_nArrayLength)];
            for (int i = 0; i < m_nArrayLength; i++)
                m_aArray[i] = in_ByteArray[i];
            m_nMaxArrayLength = m_aArray.length;
        } catch (NullPointerException e) {
            System.err.println("error while initializing NSWE.NSWELib.NSWECString" + e.toString());
        }
    }

    public NSWECString(NSWECString in_NSWECStringObj) {
        try {
            m_nArrayLength = in_NSWECStringObj.length();
            m_aArray = new byte[c_nMaxArrayLength];
            for (int i = 0; i < m_nArrayLength; i++)
                m_aArray[i] = in_NSWECStringObj.m_aArray[i];
            m_nMaxArrayLength = c_nMaxArrayLength;
        } catch (NullPointerException e) {
            System.err.println("error while initializing NSWE.NSWELib.NSWECString" + e.toString());
        }
    }

    public void Init(int in_nLength) {
        m_aArray = new byte[in_nLength];
        for (int i = 0; i < in_nLength; i++)
            m_aArray[i] = 0;
        m_nMaxArrayLength = in_nLength;
    }

    public String toString() {
        String ResultString = "";
        for (int i = 0; i < m_nArrayLength; i++)
            ResultString += (char) m_aArray[i];
        return ResultString;
    }

    /**
     * Sets the logical length without touching the bytes; a value beyond the buffer size leads to
     * out-of-range access later.
     */
    public void ForceLength(int in_nLength) {
        m_nArrayLength = in_nLength;
    }

    public boolean FromString(String in_String) {
        for (int i = 0; i < in_String.length(); i++) {
            // On overflow the string keeps the first m_nMaxArrayLength characters and reports
            // false.
            if (i >= m_nMaxArrayLength) {
                m_nArrayLength = m_nMaxArrayLength;
                return false;
            }
            // The char is narrowed to its low 8 bits.
            m_aArray[i] = (byte) in_String.charAt(i);
        }
        m_nArrayLength = in_String.length();
        return true;
    }

    public int compareTo() {
        return 0;
    }

    public byte byteAt(int in_nPosition) {
        if ((in_nPosition >= 0) && (in_nPosition < m_nArrayLength))
            return m_aArray[in_nPosition];
        else
            return -1;
    }

    public int IndexOf(byte[] in_aSearchArray, int in_nPosition) {
        // Remember value
        int MainArrayPos = in_nPosition;
        int MainArrayPosTemp = 0;

        // Length of the Identifyer
        int Identifyer = 0;
        int LengthIdentifyer = in_aSearchArray.length;

        // An empty string is searched as a full buffer, so the search then scans the zero-filled or
        // stale bytes of the whole array; its own length stays as it is.
        int nArrayLength = m_nArrayLength;
        if (nArrayLength == 0) nArrayLength = m_nMaxArrayLength;

        // Input parameter OK ?
        if ((in_nPosition > nArrayLength) || (LengthIdentifyer == 0))
            return -1;

        // Substring to find has greater sizes, nothing can be found
        if ((in_aSearchArray.length > (nArrayLength)) || (in_aSearchArray.length == 0))
            return -1;

        // Correcting the position
        if (in_nPosition <= 0)
            in_nPosition = 0;
        MainArrayPos = in_nPosition;

        for (; MainArrayPos <= nArrayLength; MainArrayPos++) {
            Identifyer = 0;
            // Do we have a hit?
            if (m_aArray[MainArrayPos] == in_aSearchArray[Identifyer]) {
                MainArrayPosTemp = MainArrayPos;
                for (; m_aArray[MainArrayPos] == in_aSearchArray[Identifyer] && MainArrayPos <= nArrayLength;) {
                    // Increment for keeping the same distances to the arrays
                    Identifyer++;
                    if (Identifyer == LengthIdentifyer)
                        return MainArrayPosTemp;
                    if (MainArrayPos >= m_nMaxArrayLength - 1)
                        return -1;
                    MainArrayPos++;
                }
                // A partial match goes on at the next start, so overlapping candidates such as
                // "aab" in "aaab" are found.
                MainArrayPos = MainArrayPosTemp;
            }

            if (MainArrayPos >= m_nMaxArrayLength - 1)
                return -1;
        }

        return -1;

    }

    /**
     * Appends a character
     *
     * @param in_CharToAppend: The character to append
     * @return True, if everything went OK, false in case of an error
     */
    public boolean Append(char in_CharToAppend) {
        // The >= check keeps one byte of the buffer always unused, so at most m_nMaxArrayLength -
        // 1 bytes are stored.
        if (m_nArrayLength + 1 >= m_nMaxArrayLength)
            return false;
        m_aArray[m_nArrayLength] = (byte) in_CharToAppend;
        m_nArrayLength++;
        return true;
    }

    public void ResetString() {
        m_nArrayLength = 0;
    }

    /**
     * Appends a character
     *
     * @param in_ByteToAppend: The character to append
     * @return True, if everything went OK, false in case of an error
     */
    public boolean Append(byte in_ByteToAppend) {
        if (m_nArrayLength + 1 >= m_nMaxArrayLength)
            return false;
        m_aArray[m_nArrayLength] = in_ByteToAppend;
        m_nArrayLength++;
        return true;
    }

    /**
     * Appends a character array
     *
     * @param in_ByteArrayToAppend: The character array to append
     * @return True, if everything went OK, false in case of an error
     */
    public boolean Append(byte[] in_ByteArrayToAppend) {
        if (m_nArrayLength + in_ByteArrayToAppend.length >= m_nMaxArrayLength)
            return false;

        for (int i = 0; i < in_ByteArrayToAppend.length; i++)
            m_aArray[m_nArrayLength + i] = in_ByteArrayToAppend[i];

        // Copy had all the space, we can now set the length
        m_nArrayLength += in_ByteArrayToAppend.length;

        return true;
    }

    /**
     * Appends a substring
     *
     * @param in_nSubArrayIndex: The substring to append
     * @return True, if everything went OK, false in case of an error
     */
    public boolean Append(int in_nSubArrayIndex) {
        // A freed or never-used slot yields false without appending anything.
        if (m_aSubArrayReference[in_nSubArrayIndex] != null) {
            if (m_nArrayLength + m_aSubArrayLength[in_nSubArrayIndex] >= m_nMaxArrayLength)
                return false;

            NSWECString NSWECStringObj = m_aSubArrayReference[in_nSubArrayIndex];
            int i = 0;
            for (i = 0; i < m_aSubArrayLength[in_nSubArrayIndex]; i++)
                m_aArray[m_nArrayLength + i] = NSWECStringObj.m_aArray[i + m_aSubArrayPos[in_nSubArrayIndex]];

            // Copy had all the space, we can now set the length
            m_nArrayLength += i;

            return true;
        }
        return false;
    }

    /**
     * Appends an integer, with a minus sign if it is negative
     *
     * @param in_nValue: The integer to append
     * @return True, if everything went OK, false in case of an error
     */
    public boolean AppendInteger(int in_nValue) {
        // Special case 0, we don't need much time for our algorithm
        if (in_nValue == 0) {
            if (m_nArrayLength + 1 >= m_nMaxArrayLength)
                return false;
            m_aArray[m_nArrayLength] = (byte) '0';
            m_nArrayLength++;
            return true;
        }
        // Negating Integer.MIN_VALUE would leave it negative, so it is appended as text
        if (in_nValue == Integer.MIN_VALUE)
            return Append(String.valueOf(in_nValue).getBytes());
        boolean bLessThanZero = false;
        if (in_nValue < 0) {
            bLessThanZero = true;
            in_nValue *= -1;
        }
        // Getting length of the value
        int nTempValue = in_nValue;
        int nLength = 0;
        while (nTempValue != 0) {
            nTempValue /= 10;
            nLength++;
        }

        // Increase for the minus sign if appropriate
        int nLengthToInsert = nLength;
        if (bLessThanZero) nLengthToInsert++;

        if (m_nArrayLength + nLengthToInsert >= m_nMaxArrayLength)
            return false;

        if (bLessThanZero) {
            m_aArray[m_nArrayLength] = (byte) '-';
            m_nArrayLength++;
        }

        // Worked example: 407 has nLength 3, so the divider starts at 100 and emits '4', '0', '7'
        // as it drops to 10, 1 and 0.
        int nLargestDivider = 1;
        for (int i = 1; i < nLength; i++)
            nLargestDivider *= 10;

        while (nLargestDivider > 0) {
            int nNextValue = in_nValue / nLargestDivider;
            m_aArray[m_nArrayLength] = (byte) (nNextValue + '0');
            m_nArrayLength++;
            in_nValue -= nNextValue * nLargestDivider;
            nLargestDivider /= 10;
        }

        return true;
    }

    /**
     * Appends a string value
     *
     * @param in_StringToAppend: The string to append
     * @return True, if everything went OK, false in case of an error
     */
    public boolean Append(NSWECString in_StringToAppend) {
        if (m_nArrayLength + in_StringToAppend.m_nArrayLength >= m_nMaxArrayLength)
            return false;

        for (int i = 0; i < in_StringToAppend.m_nArrayLength; i++)
            m_aArray[m_nArrayLength + i] = in_StringToAppend.m_aArray[i];

        m_nArrayLength += in_StringToAppend.m_nArrayLength;
        return true;
    }

    public boolean ResetSubString(int in_nIndexSubArray) {
        // Only the string that owns the slot can free it; the two-argument SubString below records
        // a different owner than the caller.
        if (m_aSubArrayReference[in_nIndexSubArray] == this) {
            m_aSubArrayReference[in_nIndexSubArray] = null;
            m_aSubArrayPos[in_nIndexSubArray] = 0;
            m_aSubArrayLength[in_nIndexSubArray] = 0;
            NumberOfSubArrays--;
            return true;
        }
        return false;
    }

    public static void ResetAllSubStrings() {
        for (int i = 0; i < c_nMaxNumberOfSubstrings; i++)
            if (m_aSubArrayReference[i] != null) {
                NumberOfSubArrays--;
                m_aSubArrayReference[i] = null;
                m_aSubArrayPos[i] = 0;
                m_aSubArrayLength[i] = 0;
            }
    }

    /**
     * Slots are taken first-free; with all 10 in use the result is -1, and callers must check it
     * before using the index.
     */
    public int SubString(NSWECString in_NSWECString, int in_nStartPos, int in_nEndPos) {
        for (int i = 0; i < c_nMaxNumberOfSubstrings; i++) {
            if (m_aSubArrayReference[i] == null) {
                m_aSubArrayReference[i] = in_NSWECString;
                m_aSubArrayPos[i] = in_nStartPos;
                // The end position is exclusive: positions 2 to 5 give a length of 3.
                m_aSubArrayLength[i] = in_nEndPos - in_nStartPos;
                NumberOfSubArrays++;
                return i;
            }
        }

        return -1;
    }

    public int SubString(int in_nStartPos, int in_nEndPos) {
        for (int i = 0; i < c_nMaxNumberOfSubstrings; i++) {
            if (m_aSubArrayReference[i] == null) {
                m_aSubArrayReference[i] = this;
                m_aSubArrayPos[i] = in_nStartPos;
                m_aSubArrayLength[i] = in_nEndPos - in_nStartPos;
                NumberOfSubArrays++;
                return i;
            }
        }

        return -1;
    }

    public boolean AddDbRecordToArray(String in_strDatabaseName, int in_nRecordPos) {
        try {
            // open a database for reading
            RecordStore Database = RecordStore.openRecordStore(in_strDatabaseName, false);

            // The store is closed on every way out, an exception after opening included.
            try {
                // The returned size is discarded; the call only makes a missing record throw
                // InvalidRecordIDException before the append.
                Database.getRecordSize(in_nRecordPos);

                if (Append(Database.getRecord(in_nRecordPos)))
                    return true;
            } finally {
                Database.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            System.err.println("error while extracting database infos" + e.toString());
        }
        return false;
    }

    public int length() {
        return m_nArrayLength;
    }

    public char charAt(int in_nIndex) {
        return (char) m_aArray[in_nIndex];
    }

    public boolean SubArrayEmpty(int in_nSubArrayIndex) {
        return (m_aSubArrayLength[in_nSubArrayIndex] == 0);
    }

    /**
     * Converts a string to an integer.
     * Careful, no error checking in here!
     *
     * @return The String as an integer
     */
    public int ConvertToInt() {
        try {
            int nParsedInteger = 0;

            // Each byte is taken as a decimal digit with no validation; "12" gives 12, while signs
            // or letters yield meaningless values rather than -1.
            for (int i = 0; i < m_nArrayLength; i++) {
                nParsedInteger *= 10;
                nParsedInteger += m_aArray[i] - '0';
            }

            return nParsedInteger;
        } catch (Exception e) {
        }
        return -1;
    }

    public byte[] GetBytes() {
        // Returns the whole internal buffer, not a copy; only the first length() bytes are
        // meaningful, and writes through it change this string.
        return m_aArray;
    }

    public static int ParseInt(int in_nSubArrayIndex) {
        // Integer to parse
        try {
            long ParsedInteger = 0;
            int ArrayPos = m_aSubArrayLength[in_nSubArrayIndex] - 1;
            NSWECString CParsedString = m_aSubArrayReference[in_nSubArrayIndex];
            int EndParsedInt = m_aSubArrayPos[in_nSubArrayIndex] + ArrayPos;
            for (int i = m_aSubArrayPos[in_nSubArrayIndex]; i <= EndParsedInt; i++) {
                ParsedInteger *= 10;
                ParsedInteger += CParsedString.m_aArray[i] - '0';

                //We are exceeding the space for integers, exiting with bad result
                if (ParsedInteger > (Integer.MAX_VALUE))
                    return -1;
            }

            return (int) ParsedInteger;
        } catch (NullPointerException e) {
            System.err.println("error while initializing NSWE.NSWELib.NSWECString" + e.toString());
        }

        return -1;
    }
}
