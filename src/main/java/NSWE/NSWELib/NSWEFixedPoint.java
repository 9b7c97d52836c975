/*
 * Stores a decimal value as an integer part plus a fraction part counted in units of 10 to the
 * power n, where n and that scale are static and shared by every instance (default 2, so
 * hundredths). Add and Sub work part by part and carry through Adjust, while Multiply and Divide
 * turn both operands into one scaled int and split the result back. SetFractSize should run before
 * values are made, since stored fraction parts are read at whatever scale is current.
 */
package NSWE.NSWELib;

public class NSWEFixedPoint {
    private int m_nIntPart;
    private int m_nFractPart;

    private static int m_nNumberOfFractionPositions = 2;
    private static int m_nFractSize = 100;

    public static void SetFractSize(int in_nFractSize) {
        m_nNumberOfFractionPositions = in_nFractSize;
        // 10 to the power of the number of fraction positions
        m_nFractSize = 1;
        for (int i = 0; i < in_nFractSize; i++)
            m_nFractSize *= 10;
    }

    public NSWEFixedPoint(int in_nIntPart, int in_nFractPart) {
        m_nIntPart = in_nIntPart;
        m_nFractPart = in_nFractPart;
    }

    public NSWEFixedPoint(NSWEFixedPoint in_FixedPoint) {
        m_nIntPart = in_FixedPoint.m_nIntPart;
        m_nFractPart = in_FixedPoint.m_nFractPart;
    }

    private void Adjust() {
        // Carries at most one unit, which is enough after one Add or Sub of in-range parts: 1.75 +
        // 0.50 gives fraction 125, which becomes 25 with integer part 2.
        if (m_nFractPart >= m_nFractSize) {
            m_nFractPart -= m_nFractSize;
            m_nIntPart++;
        } else if (m_nFractPart <= -m_nFractSize) {
            m_nFractPart += m_nFractSize;
            m_nIntPart--;
        }
    }

    public void Add(NSWEFixedPoint in_FixedPoint) {
        m_nFractPart += in_FixedPoint.m_nFractPart;
        m_nIntPart += in_FixedPoint.m_nIntPart;

        Adjust();
    }

    public void Sub(NSWEFixedPoint in_FixedPoint) {
        m_nFractPart -= in_FixedPoint.m_nFractPart;
        m_nIntPart -= in_FixedPoint.m_nIntPart;
        Adjust();
    }

    public void Multiply(NSWEFixedPoint in_FixedPoint) {
        // Calculate the result
        int nResult;
        // Example 1.50 * 2.00: 150 * 200 = 30000, divided by 100 gives 300, split into 3 and 0;
        // the scaled product must fit in an int.
        nResult = m_nIntPart * m_nFractSize + m_nFractPart;
        nResult *= in_FixedPoint.m_nIntPart * m_nFractSize + in_FixedPoint.m_nFractPart;
        nResult /= m_nFractSize;

        // And move it to the member variables
        m_nIntPart = nResult / m_nFractSize;
        m_nFractPart = nResult % m_nFractSize;
    }

    public void Divide(NSWEFixedPoint in_FixedPoint) {
        int nResult;
        nResult = m_nIntPart * m_nFractSize + m_nFractPart;
        // Example 3.00 / 2.00: 300 * 100 / 200 = 150, so 1.50; a zero divisor throws
        // ArithmeticException.
        nResult = (nResult * m_nFractSize) / (in_FixedPoint.m_nIntPart * m_nFractSize + in_FixedPoint.m_nFractPart);

        // And move it to the member variables
        m_nIntPart = nResult / m_nFractSize;
        m_nFractPart = nResult % m_nFractSize;
    }

    public String toString() {
        // The sign comes from the whole value, so mixed signs such as (1, -50) print as "0.50"
        // and (0, -25) as "-0.25".
        int nValue = m_nIntPart * m_nFractSize + m_nFractPart;
        String Output = (nValue < 0 ? "-" : "") + Integer.toString(Math.abs(nValue / m_nFractSize)) + ".";
        String Fraction = Integer.toString(Math.abs(nValue % m_nFractSize));
        int nPos = m_nNumberOfFractionPositions - Fraction.length();
        for (int i = 0; i < nPos; i++)
            Output += "0";

        Output += Fraction;
        return Output;
    }
}
