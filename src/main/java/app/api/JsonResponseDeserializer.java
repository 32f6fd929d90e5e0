/*
 * Turns a status/data JSON envelope into a JsonResponse whose data is decoded by status: on
 * success as the response's type argument, on error as ErrorResponseData, otherwise replaced by a
 * fixed error object.
 */
package app.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import ru.galvelor.drivermt.api.response.ErrorResponseData;
import ru.galvelor.drivermt.api.response.JsonResponse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public class JsonResponseDeserializer<T> implements JsonDeserializer<JsonResponse<T>> {

    @Override
    public JsonResponse<T> deserialize(JsonElement json, Type type,
        JsonDeserializationContext deserializationContext) throws JsonParseException {

        final JsonResponse<T> responseBody = new JsonResponse<T>();

        final String status = json.getAsJsonObject().get("status").getAsString();
        responseBody.setStatus(status);

        Object data = null;
        final JsonElement dataElement = json.getAsJsonObject().get("data");
        // Когда сервер возвращает успех, data - это объект с данными
        if (status.equals("success")) {
            // Takes T from the requested type, so for JsonResponse<List<Foo>> data is read as
            // List<Foo>; the cast succeeds only for a parameterised type.
            final Type typeData = ((ParameterizedType) type).getActualTypeArguments()[0];
            data = deserializationContext.deserialize(dataElement, typeData);

            // Когда сервер возвращает ошибку, data - это ErrorResponseData
        } else if (status.equals("error")) {
            data = deserializationContext.deserialize(dataElement, ErrorResponseData.class);
        } else {
            //обработка неизвестных статусов
            data = new ErrorResponseData(-500, -500, "Неизвестный статус JSON");
        }
        // Unchecked: after an error or unknown status, data holds an ErrorResponseData rather than
        // a T, so callers check status first.
        responseBody.setData((T) data);

        return responseBody;
    }

}
