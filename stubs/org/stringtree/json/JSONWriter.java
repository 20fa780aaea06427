/* Replacement for stringtree-json's JSONWriter (not served by any registry): write(Object) only,
 * handing on to Jackson databind. */
package org.stringtree.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class JSONWriter {

  private final ObjectMapper mapper = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

  /** JSON text of null, booleans, numbers, strings, maps, collections, arrays and JavaBeans. */
  public String write(Object object) {
    try {
      return mapper.writeValueAsString(object);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
