/*
 * Unit checks of TypeStruct and Contact data rules. A TypeStruct list must survive encoding and
 * decoding, even when its values hold separator characters. Blank list entries are dropped, and
 * the default index moves to follow the kept entry. Contacts are graded as duplicates by name and
 * phone, or by a shared uniqId.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

@RunWith(RobolectricTestRunner.class)
public class StructRulesTest {
    private static TypeStruct ts(String type, String data) {
        TypeStruct t = new TypeStruct();
        t.type = type;
        t.typedata = data;
        return t;
    }

    @Test
    public void typeStructListEncodingKeepsSeparatorsInValues() {
        ArrayList<TypeStruct> l = new ArrayList<>();
        l.add(ts("a|b", "c/d"));
        l.add(ts("", "x"));
        ArrayList<TypeStruct> back = TypeStruct.StrToList(TypeStruct.ListToStr(l));
        assertEquals(2, back.size());
        assertEquals("a|b", back.get(0).type);
        assertEquals("c/d", back.get(0).typedata);
        assertEquals("x", back.get(1).typedata);
        assertEquals("", TypeStruct.ListToStr(new ArrayList<>()));
        // A blank string decodes to an empty list. A trailing separator still yields one entry,
        // and its typedata is empty.
        assertTrue(TypeStruct.StrToList("  ").isEmpty());
        assertEquals("", TypeStruct.StrToList("x|").get(0).typedata);
    }

    @Test
    public void removeEmptyListFieldsDropsOnlyBlankEntries() {
        Contact c = new Contact();
        c.phones.add(ts(" ", ""));
        c.phones.add(ts("mobile", "1"));
        c.phones.add(ts("", " "));
        c.emails.add(ts("", ""));
        // Index 1 points at the only non-blank phone. Once the blank entries on either side of it
        // go, that phone sits at index 0, so the default must follow it.
        c.phoneDefault = 1;
        c.removeEmptyListFields();
        assertEquals(1, c.phones.size());
        assertEquals("1", c.phones.get(0).typedata);
        assertEquals(0, c.phoneDefault);
        assertTrue(c.emails.isEmpty());
    }

    @Test
    public void duplicateGradeForSameNameAndPhone() {
        Contact a = new Contact(), b = new Contact();
        a.uniqId = "a";
        b.uniqId = "b";
        a.firstName = b.firstName = "Ivan";
        a.lastName = b.lastName = "Petrov";
        a.phones.add(ts("mobile", "8 916 123-45-67"));
        b.phones.add(ts("mobile", "+79161234567"));
        // The phones 8 916 123-45-67 and +79161234567 count as the same number, which gives grade
        // 70 for matching names and phone. A shared uniqId raises the grade to 100.
        assertEquals(70, a.isDuplicateOf(b));
        b.uniqId = "a";
        assertEquals(100, a.isDuplicateOf(b));
    }
}
