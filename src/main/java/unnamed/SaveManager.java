/*
 * Saves the whole game into a record store named savePrefix followed by the slot number, writing a
 * fixed sequence: title and time strings, player state, then four item lists, each as a length
 * followed by id and count pairs. Next come gold, every quest state, script variables as a count
 * followed by name and value pairs, the opened flag of each unlocked chest, and finally the map
 * screen state. Quests and chests carry no count, so a reader must know the array sizes and which
 * chests are locked. The in-memory slot tables change only after the record is stored.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

public final class SaveManager {
   public SaveManager(GameScreen screen) {
   }

   public final void saveGame(int slot, GameScreen screen) {
      DataWriter writer = new DataWriter(new StringBuffer().append(GameData.savePrefix).append(slot).toString());
      // Times use a fixed GMT+8 offset. The title is month-day plus the time, for example "3-4
      // 9:05", with 1 added to the month because Calendar months count from 0.
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
      String title = new StringBuffer().append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(formatTime()).toString();
      writer.writeString(title);
      String time = formatTime();
      writer.writeString(time);
      GameData.player.writeState(writer);
      writer.writeInt(GameData.equipment.length);

      for (int index = 0; index < GameData.equipment.length; ++index) {
         BaseItem item = GameData.equipment[index];
         writer.writeInt(item.id);
         writer.writeInt(item.getCount());
      }

      writer.writeInt(GameData.potions.length);

      for (int index = 0; index < GameData.potions.length; ++index) {
         BaseItem item = GameData.potions[index];
         writer.writeInt(item.id);
         writer.writeInt(item.getCount());
      }

      writer.writeInt(GameData.materials.length);

      for (int index = 0; index < GameData.materials.length; ++index) {
         BaseItem item = GameData.materials[index];
         writer.writeInt(item.id);
         writer.writeInt(item.getCount());
      }

      writer.writeInt(GameData.questItems.length);

      for (int index = 0; index < GameData.questItems.length; ++index) {
         BaseItem item = GameData.questItems[index];
         writer.writeInt(item.id);
         writer.writeInt(item.getCount());
      }

      writer.writeInt(GameData.gold);

      for (int index = 0; index < GameData.quests.length; ++index) {
         writer.writeInt(GameData.quests[index].questState);
      }

      writer.writeInt(GameData.scriptVariables.size());
      Enumeration variables = GameData.scriptVariables.elements();

      while (variables.hasMoreElements()) {
         ScriptVariable variable = (ScriptVariable)variables.nextElement();
         writer.writeString(variable.name);
         writer.writeInt(variable.getValue());
      }

      for (int index = 0; index < GameData.chests.length; ++index) {
         if (!GameData.chests[index].locked) {
            writer.writeBoolean(GameData.chests[index].opened);
         }
      }

      screen.mapScreen.writeState(writer);

      // store the serialized state as the single record of the save store
      try {
         writer.output.flush();
         byte[] data = writer.buffer.toByteArray();
         writer.recordStore = RecordStore.openRecordStore(writer.storeName, true);
         // Overwrites record 1 of an existing store; RecordStore numbers the first added record 1,
         // so repeated saves keep a single record.
         if (writer.recordStore.getNumRecords() > 0) {
            writer.recordStore.setRecord(1, data, 0, data.length);
         } else {
            writer.recordStore.addRecord(data, 0, data.length);
         }

         writer.buffer.reset();
      } catch (Exception e) {
         return; // not stored: the slot keeps what it showed
      } finally {
         // This close runs after a failure as well as after success, and any error while closing
         // is ignored.
         try {
            if (writer.recordStore != null) {
               writer.recordStore.closeRecordStore();
            }
         } catch (Exception e) {
         }
      }

      GameData.saveSlotExists[slot] = true;
      GameData.saveSlotTitles[slot] = title;
      GameData.saveSlotDates[slot] = time;
   }

   /**
    * Formats the time on a 12-hour clock, since Calendar.HOUR counts 0 to 11, with the minute
    * padded to two digits: 13:07 gives "1:07" and 12:30 gives "0:30".
    */
   private static String formatTime() {
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
      int minute = calendar.get(Calendar.MINUTE);
      String separator = ":";
      if (minute < 10) {
         separator = new StringBuffer().append(separator).append(0).toString();
      }

      return new StringBuffer().append(calendar.get(Calendar.HOUR)).append(separator).append(minute).toString();
   }
}
