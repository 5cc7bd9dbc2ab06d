/*
 * Records, for each character of a rewritten text, the input position it came from, so positions
 * can be translated back. copy appends one position per unchanged character, replace appends the
 * start of the replaced span once per new character, and superposition chains maps from successive
 * rewrites. Values never decrease, which the binary searches rely on.
 */
package utils.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ReplaceMap {
	private List<Integer> map;
	private int inputPosition;

	public ReplaceMap() {
		reset();
	}

	public ReplaceMap(ReplaceMap other) {
		this();
		this.inputPosition = other.inputPosition;
		map = new ArrayList<>(other.map);
	}

	public List<Integer> getMap() {
		return Collections.unmodifiableList(map);
	}

	public void reset() {
		inputPosition = 0;
		map = new ArrayList<>();
	}

	public void copy(int length) {
		for (int i = 0; i < length; i++) {
			map.add(inputPosition);
			inputPosition++;
		}
	}

	public void replace(int inputLength, int replaceLength) {
		for (int i = 0; i < replaceLength; i++) {
			map.add(inputPosition);
		}
		inputPosition += inputLength;
	}

	/**
	 * For "abcd" with "bc" replaced by "XY" the map is [0,1,1,3]; an end inside the replacement,
	 * index 2, moves forward past the run of 1s and returns 3, the end of "bc", while
	 * getOffsetStart(2) moves back and returns 1.
	 */
	public int getOffsetEnd(int index) {
		while (index > 0 && index < map.size() && map.get(index - 1).equals(map.get(index))) {
			index++;
		}
		if (index == map.size()) {
			return inputPosition;
		}
		return map.get(index);
	}

	public int getOffsetStart(int index) {
		while (index > 0 && index < map.size() && map.get(index - 1).equals(map.get(index))) {
			index--;
		}
		if (index == map.size()) {
			return inputPosition;
		}
		return map.get(index);
	}

    /**
     * Returns the output index holding offset, or the index where it would be inserted; with
     * repeated values binarySearch may return any one of them.
     */
    public int searchPositionStart(int offset) {
        int ret;
        ret = Collections.binarySearch(map, offset);
        if (ret < 0) {
            ret = Math.abs(ret) - 1;
        }
        return ret;
    }

    public int searchPositionEnd(int offset) {
        int ret;
        ret = Collections.binarySearch(map, offset);
        if (ret < 0) {
            ret = Math.abs(ret) - 1;
        }
        return ret;
    }

	// Composes this map with an earlier one so positions point into the earlier map's input.
	public void superposition(ReplaceMap other) {
		// This map's values must be positions in other's output, so each one is at most
		// otherMap.size(), which stands for the end of other's output.
		int size = map.size();
		List<Integer> otherMap = other.getMap();

		// This map's end now means the end of other's input.
		inputPosition = other.getOffsetEnd(otherMap.size());
		for (int i = 0; i < size; i++) {
			int value = map.get(i);
			map.set(i, value == otherMap.size() ? other.inputPosition : otherMap.get(value));
		}
	}
}
