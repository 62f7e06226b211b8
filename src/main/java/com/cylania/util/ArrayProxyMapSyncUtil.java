/*
 * Brings an ArrayProxyMap in line with a sequence of inputs. An input whose key is present updates
 * that entry. An unknown key gets a new entry that is created, then updated, then handed to the
 * appender. Entries whose key never appears among the inputs are torn down and removed, and inputs
 * with a null key are ignored. SimpleSyncOps creates entries through the map's own creator.
 */
package com.cylania.util;

import com.cylania.boule.Bouleable;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public enum ArrayProxyMapSyncUtil
{
	$;

	public static abstract class SimpleSyncOps<KeyType, EntryType, InputType> implements SyncOps<KeyType, EntryType, InputType>
	{
		@Override
		public EntryType createEntry(KeyType key, ArrayProxyMap<KeyType, EntryType> entries, InputType input)
		{
			return entries.createItem(key);
		}
	}

	public interface SyncOps<KeyType, EntryType, InputType>
	{
		KeyType getInputKey(InputType input);

		void updateEntry(InputType input, EntryType entry);

		EntryType createEntry(KeyType key, ArrayProxyMap<KeyType, EntryType> entries, InputType input);
	}

	public static <KeyType,
		EntryType extends Bouleable,
		InputType> void syncInputsToMap(
		ArrayProxyMap<KeyType, EntryType> entries,
		Iterable<InputType> inputs,
		SyncOps<KeyType, EntryType, InputType> syncOps)
	{
		syncInputsToMap(entries, inputs, syncOps, entries::add);
	}

	public static <KeyType,
		EntryType extends Bouleable,
		InputType> void syncInputsToMap(
		ArrayProxyMap<KeyType, EntryType> entries,
		Iterable<InputType> inputs,
		SyncOps<KeyType, EntryType, InputType> syncOps,
		Consumer<EntryType> appender)
	{
		// keySet is the map's live view, so with the default appender a key repeated in the inputs
		// is created once and updated on its later occurrences.
		Set<KeyType> keySet = entries.keySet();
		final Set<KeyType> keysToRemove = new HashSet<>(keySet);
		for (InputType input : inputs)
		{
			KeyType key = syncOps.getInputKey(input);
			if (null == key)
			{
				continue;
			}
			if (keySet.contains(key))
			{
				keysToRemove.remove(key);
				EntryType entry = entries.findByKey(key);
				syncOps.updateEntry(input, entry);
			}
			else
			{
				EntryType entry = syncOps.createEntry(key, entries, input);
				syncOps.updateEntry(input, entry);
				appender.accept(entry);
			}
		}
		// tear down and remove entries whose keys were not among the inputs
		for (KeyType key : keysToRemove)
		{
			EntryType entry = entries.findByKey(key);
			entry.tearDown();
			entries.removeByKey(key);
		}
	}
}
