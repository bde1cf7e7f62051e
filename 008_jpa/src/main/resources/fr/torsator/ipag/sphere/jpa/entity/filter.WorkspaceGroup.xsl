<?xml version="1.0" encoding="UTF-8"?>
<!-- Filtered form of a workspace group: the detailed XML without the recipes of its workspaces. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml"/>
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="workspaceCollection/recipeCollection | workspaceCollection/undeprecatedRecipes"/>
</xsl:stylesheet>
