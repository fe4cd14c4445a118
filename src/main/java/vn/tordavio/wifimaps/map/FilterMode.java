/*
 * Maps each filter mode to a bit mask and back; SM_GREEN needs both 0x08 and 0x10.
 */
package vn.tordavio.wifimaps.map;

/** 
 * Enumerates the square filter modes and their flags. 
 */
public enum FilterMode
{
    SM_ALL,

    SM_REV,

    SM_GREEN;
    
    /** Retrieves the filter flags. */
    public int getFlags()
    {
        int result = 0;
        switch (this)
        {
        case SM_ALL:
            result = 0x01;
            break;
        case SM_REV:
            result = 0x04;
            break;
        case SM_GREEN:
            result = 0x08 + 0x10;
            break;
        }
        return result;
    }

    /** Converts flags to a filter mode */
    public static FilterMode fromFlags(int flags)
    {
        FilterMode result = SM_ALL;
        // Bits are tested in the order 0x01, 0x04, 0x08. So fromFlags(0x18) gives SM_GREEN and
        // fromFlags(0x05) gives SM_ALL. Both 0x08 without 0x10 and no known bit fall back to
        // SM_ALL.
        if ((flags & 0x01) == 0x01)
        {
            result = SM_ALL;
        }
        else if ((flags & 0x04) == 0x04)
        {
            result = SM_REV;
        }
        else if ((flags & 0x08) == 0x08)
        {
            if ((flags & 0x10) == 0x10)
            {
                result = SM_GREEN;
            }
        }
        return result;
    }
}
