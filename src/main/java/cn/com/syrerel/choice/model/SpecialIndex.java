/*
 * Holds one response made of two lists, hot specials and the full special list, wrapped in a data
 * object. The class only stores and returns what it is given, with no checks.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 发现: hot specials and specials.
 */
public class SpecialIndex {
    /**
     * Null until setData is called, so callers must check it before reading either list.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private List<HotSpecialEntity> hotSpecial;
        private List<SpecialListEntity> specialList;

        public List<HotSpecialEntity> getHotSpecial() {
            return hotSpecial;
        }

        public void setHotSpecial(List<HotSpecialEntity> hotSpecial) {
            this.hotSpecial = hotSpecial;
        }

        public List<SpecialListEntity> getSpecialList() {
            return specialList;
        }

        public void setSpecialList(List<SpecialListEntity> specialList) {
            this.specialList = specialList;
        }
    }
}
