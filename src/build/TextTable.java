import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;

/**
 * Build step: turns the readable text list (one "id text" line each, "\n" for a line break) into
 * the binary table that CardStudCanvas.getText reads: an int length, then one int offset per id
 * from 10 up, then for each id 2 bytes (the id) and the text in writeUTF form. The offset of id n
 * counts from just after its own int.
 */
public final class TextTable
{
   public static void main(String[] args) throws IOException {
      List<String> lines = Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8);
      TreeMap<Integer, String> texts = new TreeMap<Integer, String>();
      for (String line : lines) {
         if (line.trim().isEmpty() || line.startsWith("#")) {
            continue;
         }
         int space = line.indexOf(' ');
         String id = space < 0 ? line : line.substring(0, space);
         String text = space < 0 ? "" : line.substring(space + 1);
         // A later line with the same id replaces the earlier one. An id that is not a number
         // throws.
         texts.put(Integer.valueOf(id), text.replace("\\n", "\n"));
      }
      // Ids below 10 are never written, and a gap gets an empty text: ids 10 and 12 give count 3,
      // with 11 empty. An empty list throws here, as lastKey has no key.
      int count = texts.lastKey() - 10 + 1;
      ByteArrayOutputStream entries = new ByteArrayOutputStream();
      DataOutputStream entryOut = new DataOutputStream(entries);
      ByteArrayOutputStream table = new ByteArrayOutputStream();
      DataOutputStream tableOut = new DataOutputStream(table);
      for (int i = 0; i < count; i++) {
         // Offsets count from the start of the table, after the length int. With count 3 the first
         // entry starts at 12 and is written as 8, its distance from the end of its own int at 4.
         int start = count * 4 + entryOut.size();
         tableOut.writeInt(start - (i * 4 + 4));
         entryOut.writeShort(i + 10);
         String text = texts.get(i + 10);
         entryOut.writeUTF(text == null ? "" : text);
      }
      tableOut.write(entries.toByteArray());
      File target = new File(args[1]);
      target.getParentFile().mkdirs();
      DataOutputStream out = new DataOutputStream(new FileOutputStream(target));
      out.writeInt(table.size());
      out.write(table.toByteArray());
      out.close();
   }
}
