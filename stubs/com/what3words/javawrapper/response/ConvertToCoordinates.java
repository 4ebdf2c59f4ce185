// Stand-in for com.what3words.javawrapper.response.ConvertToCoordinates (what3words Java wrapper,
// not served): the answer to convert-to-coordinates, as JSON fields, plus the APIResponse it came in.
package com.what3words.javawrapper.response;

public class ConvertToCoordinates {
    private String country;
    private Square square;
    private String nearestPlace;
    private Coordinates coordinates;
    private String words;
    private String language;
    private String map;
    private transient APIResponse<ConvertToCoordinates> response;

    public ConvertToCoordinates() {
    }

    public ConvertToCoordinates(String words, Coordinates coordinates, Square square, String language, String map) {
        this.words = words;
        this.coordinates = coordinates;
        this.square = square;
        this.language = language;
        this.map = map;
    }

    public String getCountry() {
        return country;
    }

    public Square getSquare() {
        return square;
    }

    public String getNearestPlace() {
        return nearestPlace;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public String getWords() {
        return words;
    }

    public String getLanguage() {
        return language;
    }

    public String getMap() {
        return map;
    }

    public APIResponse<ConvertToCoordinates> getResponse() {
        return response;
    }

    public void setResponse(APIResponse<ConvertToCoordinates> response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response != null && response.isSuccessful();
    }

    public APIError getError() {
        return response != null ? response.getError() : null;
    }
}
